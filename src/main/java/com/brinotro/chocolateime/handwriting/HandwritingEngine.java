package com.brinotro.chocolateime.handwriting;

import java.util.List;

/** 手写识别引擎基类 */
public abstract class HandwritingEngine {

    /** 识别结果回调 */
    public interface Callback {
        /**
         * Reports one recognition round. The code is 0 on success, 1 when the engine failed to
         * start, 2 for an invalid authorization and 3 or 4 for an expired one. The candidates may
         * be null.
         */
        void onRecognized(int code, List<CharSequence> candidates);
    }

    /** 手写模式 */
    protected int mode;

    /** 设置手写模式 */
    public abstract void setMode(int mode);

    /** 获取手写模式 */
    public abstract int getMode();

    /** 手写识别类型 */
    public abstract int getType();

    /** 准备备用，加载字库等 */
    public abstract void prepare();

    public abstract void initCloudManager();

    /** 释放资源，关闭模块 */
    public abstract void release();

    /** 启动识别，结果经callback返回 */
    public abstract int startRecognition(Callback callback);

    public abstract void restart();

    public abstract boolean isAvailable();

    /** 获取本引擎支持识别的语种 */
    public abstract String[] getLanguages();
}
