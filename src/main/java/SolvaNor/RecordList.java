/*
 * Stores a fixed-length ranked table as a singly linked list whose head node also keeps the row
 * count and the tail used while building. insert keeps the numbers in descending order by pushing
 * later rows down and dropping the last one. toBytes writes the rows as comma-terminated fields.
 * fromBytes reads the same field order back into the existing nodes through ServerRequest's shared
 * tokenizer.
 */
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
  private RecordList tail = null;   // 尾端節點（建構時用來往後串接）
  private RecordList next = null;   // 後繼節點
  public  int  id;                  // 第幾筆（從 1 開始）
  public  byte[] valueBytes;        // 這一筆的 value 原始位元組（用來轉字串/送上 server）
  public  int  value;                 // 這一筆的 ttl 數字
  public  int  count = 0;           // 目前筆數
  public  byte type = TYPE_DATA;    // 這筆的型別（N/D/U）

  /**
   * 建構子：建立一個只有首節點的空清單
   */
  public RecordList() { 
    this.tail = this; 
  }

  /**
   * 建構子（預塞一批資料）
   * strings: 可重複使用最後一個字串當佔位
   * intArr : 與 strings 對應的 ttl 值
   */
  public RecordList(String[] strings, int[] intArr) {
    this.tail = this;
    // The head itself takes the first row, so a new node is linked only from the second row on.
    // For strings {"A"} and numbers {5,3,1} the rows become 1,A,5 then 2,A,3 then 3,A,1. strings
    // must be non-empty whenever intArr is.
    for (int i=0; i<intArr.length; i++) {
        if (this.count != 0) { 
            this.tail.next = new RecordList(); 
            this.tail = this.tail.next; 
        }
        this.count += 1;
        this.tail.id = this.count;
        this.tail.valueBytes = ((i<strings.length) ? strings[i] : strings[strings.length-1]).getBytes();
        this.tail.value = intArr[i];
    }
  }

  /**
   * insert(value, ttl)：依 ttl 由大到小找到位置後寫入，
   * 其後各筆往後移一格，最後一筆被擠出清單；回傳插入位置（從 1 開始）
   */
  public final int insert(String value,int ttl){
    int nextId = 1; int rank = 1; int id = 1; byte type; byte[] oldVal; int oldTtl; 
    // Only the inserted row gets TYPE_UNKNOWN; shifted rows carry their own type along.
    byte oldType = RecordList.TYPE_UNKNOWN;  // 新寫入的一筆標為 TYPE_UNKNOWN
    // For numbers 9,5,2 and ttl 6: the head is not smaller, so rank becomes 2. The second node
    // takes 6, the carried 5 moves to the third node, 2 falls off, and 2 is returned. Ties stay
    // ahead of the new row. If no row is smaller, nothing changes and count+1 is returned.
    for (RecordList node=this;node!=null;node=node.next){
        if(node.value<ttl){
            id=node.id;
            for (;node!=null;node=node.next){
                nextId=node.id+1;
                oldVal=node.valueBytes; 
                oldTtl=node.value; 
                type=node.type;
                node.id=id; 
                node.valueBytes=value.getBytes(); 
                node.value=ttl; 
                node.type=oldType;
                id=nextId;
                oldType=type; 
                value=new String(oldVal); 
                ttl=oldTtl;
            }
            return rank;
        }
        rank+=1;
    }
    return rank;
  }

  /**
   * 以索引取得節點（0 起算；越界回 null）
   */
  public final RecordList nodeAt(int index) {
    RecordList node = this; 
    while (index-- > 0) { 
        if ((node = node.next) == null) return null; 
    } 
    return node;
  }

  /**
   * 把這條鏈表「打包字串」
   * 目前實作是：id,value,ttl,TypeCode,  ==> 逗號分隔的「伪序列化」
   */
  public final byte[] toBytes() {
    String s = "";
    for (RecordList node = this;node!=null;node=node.next) {
      // A row with id 1, value AB, number 7 and TYPE_DATA becomes "1,AB,7,D,". The trailing comma
      // lets ServerRequest append the next field directly.
      s = s + new StringBuffer().append(node.id).append(",").append(new String(node.valueBytes)).append(",").append(node.value).append(",").append(TYPE_CODES[node.type]).append(",").toString();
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
