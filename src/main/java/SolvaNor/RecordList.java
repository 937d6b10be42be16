package SolvaNor;

// 單向鏈結串列資料表，每列為 id,value,ttl,type。
// 用 toBytes() 串成送往伺服器的字串，或用 fromBytes() 從伺服器回傳的字串還原。
public final class RecordList {
  // === 每一列的分類型別 ===
  public static final byte TYPE_NEW     = 0;
  public static final byte TYPE_DATA    = 1;
  public static final byte TYPE_UNKNOWN = 2;

  // === 與型別對應的單字元代碼（送上 server 時要用） ===
  private static final char[] TYPE_CODES = {'N','D','U'};

  // === 資料結構（單向鏈結串列） ===
  private RecordList head = null;   // 尾端節點（建構時用來往後串接）
  private RecordList next = null;   // 後繼節點
  public  int  id;                  // 第幾筆（從 1 開始）
  public  byte[] valueBytes;        // 這一筆的 value 原始位元組（用來轉字串/送上 server）
  public  int  value;                 // 這一筆的 ttl 數字
  public  int  count = 0;           // 目前筆數
  public  byte type = TYPE_DATA;    // 這筆的型別（N/D/U）

  /**
   * 建構子：建立一個只有 head 的空清單
   */
  public RecordList() { 
    this.head = this; 
  }

  /**
   * 建構子（預塞一批資料）
   * strings: 可重複使用最後一個字串當佔位
   * intArr : 與 strings 對應的 ttl 值
   */
  public RecordList(String[] strings, int[] intArr) {
    this.head = this;
    for (int i=0; i<intArr.length; i++) {
        if (this.count != 0) { 
            this.head.next = new RecordList(); 
            this.head = this.head.next; 
        }
        this.count += 1;
        this.head.id = this.count;
        this.head.valueBytes = ((i<strings.length) ? strings[i] : strings[strings.length-1]).getBytes();
        this.head.value = intArr[i];
    }
  }

  /**
   * insert(value, ttl)：依 ttl 由大到小找到位置後寫入，
   * 其後各筆往後移一格，最後一筆被擠出清單；回傳插入位置（從 1 開始）
   */
  public final int insert(String value,int ttl){
    int newTty = 1; int ind = 1; int id = 1; byte type; byte[] oldVal; int oldTtl; 
    byte oldType = RecordList.TYPE_UNKNOWN;  // 新寫入的一筆標為 TYPE_UNKNOWN
    for (RecordList head=this;head!=null;head=head.next){
        if(head.value<ttl){
            id=head.id;
            for (;head!=null;head=head.next){
                newTty=head.id+1;
                oldVal=head.valueBytes; 
                oldTtl=head.value; 
                type=head.type;
                head.id=id; 
                head.valueBytes=value.getBytes(); 
                head.value=ttl; 
                head.type=oldType;
                id=newTty;
                oldType=type; 
                value=new String(oldVal); 
                ttl=oldTtl;
            }
            return ind;
        }
        ind+=1;
    }
    return ind;
  }

  /**
   * 以索引取得節點（0 起算；越界回 null）
   */
  public final RecordList nodeAt(int index) {
    RecordList head = this; 
    while (index-- > 0) { 
        if ((head = head.next) == null) return null; 
    } 
    return head;
  }

  /**
   * 把這條鏈表「打包字串」
   * 目前實作是：id,value,ttl,TypeCode,  ==> 逗號分隔的「伪序列化」
   */
  public final byte[] toBytes() {
    String s = "";
    for (RecordList head = this;head!=null;head=head.next) {
      s = s + new StringBuffer().append(head.id).append(",").append(new String(head.valueBytes)).append(",").append(head.value).append(",").append(TYPE_CODES[head.type]).append(",").toString();
    }
    return s.getBytes();
  }

  /**
   * 從伺服器回傳的字串解回鏈表內容
   * 邏輯對應於 toBytes 的分列順序：id,value(bytes),ttl,type
   */
  public final boolean fromBytes(byte[] data) {
    if (data == null) return false;
    ServerRequest.position = 0;           // 重置解析位置
    ServerRequest.data     = new String(data); // 解回字串（平台預設編碼）
    int i=0; RecordList node; String nextToken;
    try {
        // === 逐筆映射（鏈表順序對齊 server 回傳逐列順序） ===
        while (i<this.count){
            node = this.nodeAt(i);
            if (node!=null) {
                node.id           = ServerRequest.parseIntOrZero(ServerRequest.nextToken());
                node.valueBytes   = ServerRequest.nextToken().getBytes();          // 原樣 value（位元組）
                node.value        = ServerRequest.parseIntOrZero(ServerRequest.nextToken());
                // === 型別字元 → 轉換為 TYPE_* ===
                nextToken=ServerRequest.nextToken();
                if (nextToken.charAt(0)==TYPE_CODES[TYPE_NEW])            { node.type=TYPE_NEW; }
                else if (nextToken.charAt(0)==TYPE_CODES[TYPE_DATA])      { node.type=TYPE_DATA; }
                else                                                      { node.type=TYPE_UNKNOWN; }
            }
            i+=1;
        }
    } catch (Exception e) {
        // === 解析失敗時回 false（例如資料結構或分隔不一致） ===
        return false;
    }
    return true;
  }
}
