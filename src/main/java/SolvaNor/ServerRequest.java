package SolvaNor;

import javax.microedition.midlet.MIDlet;

// send():組 GET URL 並交給 RequestQueue。
// 回覆：onResponse()後 src.onResult("") 讓 UI 收到
public final class ServerRequest {
  // === 回應/請求模式 ===
  public static final byte MODE_SINGLE = 0;
  public static final byte MODE_MULTI  = 1;
  // === 協議版本（client ↔ server）===
  public static final String VERSION     = "0.3";
  // === 連線基底 ===
  private static final String HOST       = "http://data.example/?";
  private static final String SPLAIN     = "plain&data=";
  private static final int MIN_SIZE      = 0;
  private static final int END_SEQUENCE  = 255;
  // === 成員 ===
  private ResultListener listener;
  private String clientKey = "";
  private boolean chunked;                 // 是否分片中
  /**
   * Shared static parse cursor, also used by RecordList.fromBytes; only one reply can be parsed at
   * a time.
   */
  public  static int  position = 0;        // 快速剪字串索引
  public  static String data;              // 回應字串暫存
  private int  clientId;              // 文件編號
  private int  maxLength;            // 單次網址上限
  public  String urlPrefix;           // 分片 URL 前綴
  public  String payload;               // 要送的完整字串（url-encoded 後）
  public  int    chunkId;               // 伺服器配發的分片流水號
  public  int    offset;                  // 分片進度
  public  int    sequence;                   // 分片序號
  public  int    chunkSize;               // 每片字串長度（扣去 URL 前綴與 "&seq=255&id=" 的長度）
  private RequestQueue queue;            // 請求佇列（一次一筆）
  private RecordList localTable;     // 本機「送上 server」的表
  private RecordList remoteTable;     // 本機「從 server 收下回寫」的表
  /**
   * 建構子
   * docId：文件編號；cert：憑證字串
   * maxLen：單次 GET URL 長度門檻（達到則分片）
   */
  public ServerRequest(int docId, String cert, int maxLen) {
    this.clientId = docId;
    this.clientKey = cert;
    this.maxLength = maxLen;
    this.queue = new RequestQueue();   // 有自己的背景緒
  }
    
  //把 localTable 串成 String（再附上 remoteTable 筆數），encode 後塞到 GET URL。
  //另外送上 VERSION/docId/cert/手機號碼/憑證/localTable.count。
  //send()內會判斷網址長度，若過長就走「分片模式」。
  public final void send(MIDlet midlet, RecordList local, RecordList remote, ResultListener listener) {
    this.listener   = listener;
    this.localTable       = local;
    this.remoteTable      = remote;
    String mobileNumber = "0";
    String certificate = "0";
    if (midlet!=null){
        mobileNumber = midlet.getAppProperty("MIDlet-MobileNumber");
        certificate = midlet.getAppProperty("MIDlet-Certificate");
        // Both properties must be set; if either is missing, both are sent as "0".
        if( mobileNumber==null || certificate==null ) {
            mobileNumber = "0"; certificate = "0";
        }
    }
    String output = "";
    output += new StringBuffer().append(VERSION).append(",").append(this.clientId).append(",").append(this.clientKey).append(",").toString();
    output += new StringBuffer().append(mobileNumber).append(",").append(certificate).append(",").toString();
    // The body is VERSION,clientId,clientKey,mobileNumber,certificate,localCount, then the rows.
    // toBytes ends with a comma, so remoteCount follows directly.
    output += new StringBuffer().append(this.localTable.count).append(",").append(new String(this.localTable.toBytes())).toString();
    output += "".concat(String.valueOf(this.remoteTable.count)); // Adding node count.
    String encodedData="";
    byte[] bytes;
    try {
        bytes = output.getBytes("UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
        bytes = output.getBytes();
    }
    for (int i=0; i<bytes.length; i++) {
        // Masking with 0xff makes each byte unsigned, so UTF-8 bytes above 0x7e fall into the
        // escape branch.
        char t = (char) (bytes[i] & 0xff);
        switch (t) {
            case ' ' : {
                encodedData+="%20";
                break;
            }
            case '.' : {
                encodedData+="%2e";
                break;
            }
            case '\"' : {
                encodedData+="%22";
                break;
            }
            case ',' : {
                encodedData+="%2c";
                break;
            }
            default : {
                // 查詢字串的保留字元與非 ASCII 位元組一律 %XX
                if (t < 0x20 || t > 0x7e || "&%#=+".indexOf(t) >= 0) {
                    // Gives two lowercase hex digits with a leading zero: 0x0a becomes "10a", then
                    // "0a".
                    encodedData+="%"+Integer.toHexString(t | 0x100).substring(1);
                } else {
                    encodedData+=t;
                }
                break;
            }
        }
    }
    // Only the encoded body is compared. A body exactly maxLength long goes chunked.
    if (encodedData.length()<this.maxLength) {
        this.chunked = false;
        this.payload = "";
        this.offset = this.payload.length();
        this.queue.enqueue(new StringBuffer().append(HOST).append(SPLAIN).append(encodedData).toString(), this);
    } else {
        this.chunked = true;
        this.urlPrefix = "http://data.example/?splain&data=";
        this.payload = encodedData;
        this.offset = 0;
        // Example: maxLength 200, minus the 33-character prefix and 12 for "&seq=255&id=", leaves
        // 155. Three digits are reserved for seq.
        this.chunkSize = this.maxLength - this.urlPrefix.length() - ("&seq=" + END_SEQUENCE + "&id=").length();
        this.sequence = 0;
        this.chunkId = 0;
        this.sendNextChunk();
    }
  }

  private boolean isPercentAt(int i) {
    if (i < payload.length()) {
        return (payload.charAt(i) == '%');
    }
    return false;
  }

  /**
   * Send next request for current entry chain.
   */
  private void sendNextChunk() {
    // 再扣去 id 的位數，整個網址才不超過 maxLength
    int chunkSz=chunkSize-String.valueOf(this.chunkId).length();
    int end=offset+chunkSz;
    // Both checks use the unshortened end. If a % falls in the last one or two characters, the cut
    // moves before it, so a %XX escape is never split across chunks.
    if(isPercentAt(end-1)){
            chunkSz-=1;
    }
    if(isPercentAt(end-2)){
            chunkSz-=2;
    }
    String chunk = payload.substring(offset, offset + Math.min(payload.length() - offset, chunkSz));
    offset += chunk.length();
    if (offset >= payload.length()) {
        // The last chunk always carries 255, however many chunks came before it.
        this.sequence = END_SEQUENCE; // Marking last chunk.
    }
    this.queue.enqueue(this.urlPrefix + chunk + "&seq=" + this.sequence + "&id=" + this.chunkId, this);
  }

  public static final int parseIntOrZero(String text) {
    try {
        return Integer.parseInt(text);
    } catch (NumberFormatException e) {
        return 0;
    }
  }

  /**
   * Returns the text up to the next comma, and "" for an empty field. After a trailing comma the
   * next call throws, which callers treat as a parse failure.
   */
  public final static String nextToken() {
    int fin;
    String term = "";
    if ((fin = data.indexOf(',',position)) >= 0) {
        term = data.substring(position,fin);
        position = fin+1;
    } else if (position < data.length()) {
        term = data.substring(position);
        position = data.length();
    } else {
        throw new RuntimeException(); // 已無剩餘欄位
    }
    return term;
  }

  /**
   * Call on receive data response string from server.
   * Final response format: one id per local row, then value,ttl per remote row.
   * Intermediate chunk response format: status (0 = error), sequence number, next chunk ID.
   */
  public final void onResponse(String answer) {
    try {
        position = 0;
        data = answer;
        // Once the last chunk is queued, offset equals the payload length, so its reply is parsed
        // as the final one.
        if (!this.chunked || this.offset == this.payload.length()) {
            // Last response received or mode is single chunk processing. Filling callers data in single mode.
            int i;
            RecordList node;
            for (i=0;i<localTable.count;i++) {
                node = localTable.nodeAt(i);
                if (node != null) {
                    node.id = parseIntOrZero(nextToken());
                    // Rows that the server has just given an id stop being TYPE_UNKNOWN.
                    if (node.type == RecordList.TYPE_UNKNOWN) {
                        node.type = RecordList.TYPE_NEW;
                    }
                }
            }
            for (i=0;i<remoteTable.count;i++) {
                node = remoteTable.nodeAt(i);
                if (node != null) {
                    // Remote rows are renumbered 1..count whatever the reply holds.
                    node.id = i+1;
                    node.valueBytes = nextToken().getBytes();
                    node.value = parseIntOrZero(nextToken());
                }
            }
            this.listener.onResult("");
        } else {
            // Sending next chunk in current document's chunk chain.
            String errorCode = nextToken();
            // An intermediate reply is status,seq,nextId. A status starting with '0' ends the
            // chain and sends nothing more. An empty status throws and reports 1.
            if (errorCode.charAt(0) == '0') {
                // Getting error code and do not send additional requests in this case.
                this.listener.onError(0);
            } else {
                // Getting next ready chunk id from server.
                int presentSeq = parseIntOrZero(nextToken());
                // The server must echo the sequence just sent. Only then is the next chunk sent
                // under the id it supplies.
                if (presentSeq != this.sequence) {
                    // Sequence number mismatched error.
                    this.listener.onError(0);
                } else {
                    this.sequence++;
                    this.chunkId = parseIntOrZero(nextToken());
                    this.sendNextChunk();
                }
            }
        }
    } catch (Exception e) {
        // Any parse failure reports 1; rows already filled stay changed.
        this.listener.onError(1);
    }
  }

  /**
   * Call on network request failed for TCP/IP error, internet lost, etc.
   * Reports error code 1 to the listener.
   */
  public final void onFailure(int code) {
    // The code is ignored and every network failure is reported as 1, possibly after an onResponse
    // for the same request.
    this.listener.onError(1);
  }
}
