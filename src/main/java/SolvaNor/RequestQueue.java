/*
 * Sends queued requests one at a time. A worker thread waits until the head entry is flagged and
 * starts an HttpFetcher for it; the fetcher's dequeue call then removes that entry and flags the
 * next.
 */
package SolvaNor;

import java.util.Vector;

// 請求佇列：一次只處理一筆，每筆由新建的 HttpFetcher 實際送出 HTTP
public final class RequestQueue extends Thread {
  // === 狀態機 ===
  public  static final int IDLE = 1;
  public  static final int BUSY = 2;
  public  int state;

  // === 執行緒與容器 ===
  private Thread thread = null;
  /**
   * Static, so every queue instance shares them. The two vectors stay index-aligned, and element 0
   * is the request in progress.
   */
  private static Vector callbacks = new Vector();
  private static Vector urls = new Vector();
  private boolean headPending = false;   // 佇列頭一筆已通知、尚未送出

  public RequestQueue() {
    this.state = IDLE;
    this.thread = new Thread(this);
    this.thread.start();
  }

  // 入隊
  public final synchronized void enqueue(String fullUrl, ServerRequest callback) {
    callbacks.addElement(callback);
    urls.addElement(fullUrl);
    this.state = BUSY;
    // Only a newly sole entry wakes the worker; later ones wait for dequeue.
    if (urls.size() == 1) { this.headPending = true; this.notify(); } // 喚醒 worker 執行緒
  }

  // 出隊（每筆請求結束後呼叫，不論成功或失敗）
  public final synchronized void dequeue() {
    callbacks.removeElementAt(0);
    urls.removeElementAt(0);
    if (callbacks.size() != 0) { this.headPending = true; this.notify(); } // 下一筆
    else this.state = IDLE;
  }

  // worker 執行緒：一次只送一筆
  public final void run() {
    // The loop continues only while thread still refers to the running thread.
    while (this.thread == Thread.currentThread()) {
      try {
        synchronized (this) {
          while (!this.headPending) wait(); // 通知可能早於 wait()，靠旗標不漏接
          this.headPending = false;
          new HttpFetcher(
            this,
            (String)   urls.elementAt(0),
            (ServerRequest) callbacks.elementAt(0)
          ); // 會在該物件建構時直接發出 HTTP 並在完成後呼叫 dequeue()
        }
      } catch (Exception e) {
        // 忽略例外，繼續等待下一筆
      }    
    }
  }
}
