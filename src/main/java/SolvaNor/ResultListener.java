/*
 * Callback receiving either a result string or an integer error code.
 */
package SolvaNor;

public interface ResultListener {
    public void onResult(String result);
    public void onError(int code);
}// 規格合約：ServerRequest 收到回應或請求失敗時回呼它
