/*
 * Sends a single file to a URL as a multipart/form-data POST and passes a result code to an
 * optional UploadCompletionListener. execute delegates to upload, which configures the connection
 * and has writeFile emit the part header and file contents. upload then closes the body with the
 * end boundary and parses the server's JSON reply. upload prints and swallows every Exception, so
 * execute reports 0 only for an HTTP 200 reply whose status field is 200, and -1 for anything
 * else.
 */
package com.brinotro.chocolateime.task;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.http.HttpStreamClient;
import com.brinotro.chocolateime.util.IoUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 任务逻辑：上传数据
 *
 */
public class CancellableUploadTask extends CancellableTask {

    /**
     * Used as the part's filename in Content-Disposition, and the local file's own name is not
     * sent.
     */
    private static final String FILE = "upload";
    /**
     * Must match in the Content-Type header, the opening part line and the closing delimiter, and
     * changing one without the others breaks the multipart body.
     */
    private static final String BOUNDARY = "7cd4a6d158c";

    private String url;
    private File file;
    private UploadCompletionListener listener;

    /**
     * 构造函数
     *
     * @param url  资源的请求地址
     * @param file 将要上传的文件
     */
    public CancellableUploadTask(String url, File file)
    {
        super();
        this.url = url;
        this.file = file;
    }

    /**
     * 任务执行结果回调函数
     *
     * @param callback 接口实现对象
     */
    public void setListener(UploadCompletionListener callback)
    {
        listener = callback;
    }

    @Override
    public void execute() throws Exception
    {
        // Maps the boolean from upload to the status passed to the listener: true gives 0, false
        // gives -1.
        int e = upload(url, file) ? 0 : -1;
        if (listener != null) {
            listener.onResult(e);
        }
    }

    /**
     * 完成文件上传
     *
     * @return 成功返回TRUE，否则返回FALSE
     */
    private boolean upload(String url, File file)
    {

        // Holds success, not failure: it is set true only when the reply confirms the upload, and
        // stays false on every exception path.
        boolean error = false;
        DataOutputStream outDType = null;
        HttpURLConnection httpConnection = null;
        try {
            URL mURL = new URL(url);
            httpConnection = (HttpURLConnection) mURL.openConnection();
            // 设置本次HTTP链接的输入输出模式
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            // 禁用Cahce
            httpConnection.setUseCaches(false);
            // 设置链接超时时间
            httpConnection.setConnectTimeout(15000);
            // 设置读取超时时间
            httpConnection.setReadTimeout(300000);
            // 传输方式POST
            httpConnection.setRequestMethod("POST");
            // Set http request property
            httpConnection.setRequestProperty("X-OCT-Version", HttpStreamClient.octVersion);
            // A null AppConfig.release would throw here, and the catch below turns that into a
            // failed upload.
            httpConnection.setRequestProperty("X-OCT-Release", AppConfig.release.toString());
            httpConnection.setRequestProperty("Connection", "Keep-Alive");
            httpConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Opening the output stream connects to the server, so an unreachable host fails at
            // this point.
            outDType = new DataOutputStream(httpConnection.getOutputStream());
            writeFile(file, outDType);
            // The terminating delimiter follows the file part. It is written only after writeFile
            // has copied the whole file without an I/O error.
            outDType.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
            outDType.flush();
            // Closing finishes the body before getResponseCode sends the request and blocks for up
            // to the 300000 ms read timeout.
            outDType.close();

            // Non-200 replies skip body parsing and return false.
            if (httpConnection.getResponseCode() == 200) {
                InputStream is = httpConnection.getInputStream();
                String json = IoUtils.readString(is);
                if (json != null && json.length() > 0) {
                    JSONObject data = new JSONObject(json);
                    // A missing or non-numeric status gives 0 and therefore failure, and text that
                    // is not JSON throws JSONException and is caught below.
                    int status = data.optInt("status");
                    if (status == 200) {
                        error = true;
                    }
                }
            }
        } catch (Exception e) {

            // Printing and continuing lets execute still notify the listener with -1.
            e.printStackTrace();
        } finally {
            try {
                // Repeats the close for paths that threw before reaching it, and any error from
                // closing is ignored.
                if (outDType != null) {
                    outDType.close();
                }
            } catch (Exception e) {
                // Do Nothing
            }
            if (httpConnection != null) {
                try {
                    // The connection is released on both success and failure.
                    httpConnection.disconnect();
                } catch (Exception e) {
                    // Do Nothing
                }
            }
        }
        return error;
    }

    /**
     * 针对指定文件构造此文件的HTTP POST请求体
     *
     * @param f   待上传的文件
     * @param out 待写入其内容的目标输出流
     */
    private void writeFile(File f, DataOutputStream out)
    {
        // Builds the part header: boundary line, form-data disposition with the fixed filename,
        // octet-stream type and a blank line before the raw bytes.
        StringBuilder header = new StringBuilder();
        header.append("--");
        header.append(BOUNDARY);
        header.append("\r\n");
        header.append("Content-Disposition:form-data;filename=\"");
        header.append(FILE);
        header.append("\"\r\n");
        header.append("Content-Type: application/octet-stream\r\n");
        header.append("\r\n");
        DataInputStream fis = null;
        try {
            out.write(header.toString().getBytes("utf-8"));
            fis = new DataInputStream(new FileInputStream(f));
            int bytes = 0;
            // Each pass writes exactly the bytes read, so a 2500-byte file is usually copied as
            // 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            while ((bytes = fis.read(buffer)) != -1) {
                out.write(buffer, 0, bytes);
            }
        } catch (IOException e) {
            // Errors are rethrown so that upload abandons the request and reports failure.
            throw new RuntimeException(e);
        } catch (Exception ep) {
            // Exceptions other than IOException are only printed, so writeFile returns and upload
            // still writes the closing boundary.
            ep.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    // The file stream is closed in finally whatever happened during the copy.
                    fis.close();
                } catch (IOException e) {
                    // Do Nothing
                }
            }
        }
    }
}
