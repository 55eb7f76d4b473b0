/*
 * Dispatches handler messages to PinyinAnalyser steps by message.what, from 1 to 19, and each step
 * runs on the handler's thread. When the service's running flag is false, a message only clears
 * the preview through showPreview(null).
 */
package com.brinotro.chocolateime;

import android.os.Handler;
import android.os.Message;

class ServiceMessageHandler extends Handler {

    final PinyinAnalyser service;

    ServiceMessageHandler(PinyinAnalyser pinyinAnalyser) {
        super();
        this.service = pinyinAnalyser;
    }

    @Override
    public void handleMessage(Message message) {
        // Once the service stops, any queued message only closes the preview and runs no
        // step.
        if (!service.running) {
            service.showPreview(null);
            return;
        }

        // Codes outside 1 to 19 are ignored. The handler never queues a next step itself, so any
        // chaining of steps depends on the service methods it calls.
        switch (message.what) {
            case 1:
                service.analysePinyinComposing();
                break;
            case 2:
                service.analyseToneCounts();
                break;
            case 3:
                service.loadNextChunk();
                break;
            case 4:
                service.processLoadedText();
                break;
            case 5:
                service.digitizePinyinKeys();
                break;
            case 6:
                service.comparePinyinKeys();
                break;
            case 7:
                service.processCommon1000Step();
                break;
            case 8:
                service.saveCommon1000Step();
                break;
            case 9:
                service.processHeadHanzi2();
                break;
            case 10:
                service.generateToneHanziTable();
                break;
            case 11:
                service.processHeadHanzi();
                break;
            case 12:
                service.buildDigitSuggestions();
                break;
            case 13:
                service.processFenyinLines();
                break;
            case 14:
                service.processDuplicateHanzi();
                break;
            case 15:
                // Code 15 passes the same Message back to the service's own handleMessage, so the
                // service decides what that message does.
                service.handleMessage(message);
                break;
            case 16:
                service.processPinyinGroups();
                break;
            case 17:
                service.logTotals();
                break;
            case 18:
                service.finishAnalysis();
                break;
            case 19:
                service.processEngineTiming();
                break;
        }
    }
}
