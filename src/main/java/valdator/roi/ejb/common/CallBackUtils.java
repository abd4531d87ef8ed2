package valdator.roi.ejb.common;

import valdator.roi.ejb.callback.SuperObjectCallBack;

/**
 * Finds the callback of a repository class.
 */
public class CallBackUtils {

    public SuperObjectCallBack getCallBackFromClassId(SessionController sessionController, Long classId) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void finishCallBack(SessionController sessionController) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
