/*
 * Requests the product list of type gif and turns each object in the response's data array into a
 * GifItem, which it collects in a list that the caller reads through getGifs. The request values
 * come from the overridden hooks: type gif, version 1, platform all, and the keyword as the
 * secondary count value.
 */
package com.brinotro.chocolateime.net.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GifList extends ProductRequest {
  private static final String TYPE = "gif";
  private List<GifItem> gifs = new ArrayList<GifItem>();
  /**
   * Without a keyword, the request sends the string "false" in its place.
   */
  private String keyword = String.valueOf(false);

  public GifList() {
    // The list constructors request count -1 with hotFirst false.
    this(-1, false, false);
  }

  public GifList(String keyword) {
    this(-1, false, false);
    this.keyword = keyword;
  }

  private GifList(long count, boolean hotFirst, boolean showAll) {
    super(count, hotFirst, 50, false);
  }

  public GifList(long count, boolean hotFirst) {
    this(count, hotFirst, false);
  }

  @Override
  protected void handleData(JSONObject data) throws Exception {
    JSONArray jDataList = data.optJSONArray("data");
    // Entries that are not objects are skipped; items are appended, so a second call adds to the
    // earlier results.
    for (int i = 0; i < jDataList.length(); ++i) {
      JSONObject jGifItem = jDataList.optJSONObject(i);
      if (jGifItem != null) {
        GifItem item = new GifItem();
        item.parse(jGifItem);
        gifs.add(item);
      }
    }
  }

  @Override
  protected String getType() { return TYPE; }

  @Override
  protected int getVersion2() { return 1; }

  public List<GifItem> getGifs() { return gifs; }

  @Override
  protected String getPlatform() {
    return "all";
  }

  @Override
  protected String getSecondaryCount() {
    return keyword;
  }
  
  @Override
  protected String getRequestUrl() {
    return getDefaultBaseUrl() + "/a/product";
  }

  /**
   * Fields of one gif package: the time and title come from the top level, and the rest is read
   * from the nested ext object.
   */
  public static class GifItem {
    private long createTime;
    private String title;
    private long count;
    private String name = "";
    private String imageUrl = "";
    private long version;
    private long size;
    private String zipUrl = "";
    private List<String> tags = new ArrayList<String>();

    public void parse(JSONObject jsonObject) {
      // optLong gives 0 when crt_ms is missing.
      this.createTime = jsonObject.optLong("crt_ms");
      this.title = jsonObject.optString("title");
      JSONObject jExt = jsonObject.optJSONObject("ext");
      this.name = jExt.optString("name");
      this.imageUrl = jExt.optString("imgurl");
      this.zipUrl = jExt.optString("zipurl");
      this.count = jExt.optLong("count");
      this.size = jExt.optLong("size");
      this.version = jExt.optLong("version");
      // Tags come from ext's list array; a missing array leaves tags unchanged, and each parse
      // call appends to any tags already present.
      JSONArray tagArray = jExt.optJSONArray("list");
      for (int j = 0; tagArray != null && j < tagArray.length(); ++j) {
        tags.add(tagArray.optString(j));
      }
    }

    public String getName() {
      return this.name;
    }

    public String getImageUrl() {
      return this.imageUrl;
    }

    public String getZipUrl() {
      return this.zipUrl;
    }

    public long getCount() {
      return this.count;
    }

    public long getSize() {
      return this.size;
    }

    public long getVersion() {
      return this.version;
    }

    public long getCreateTime() {
      return createTime;
    }

    public String getTitle() {
      return this.title;
    }

    public List<String> getTags() {
      return this.tags;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public void setVersion(long version) {
      this.version = version;
    }

    public void setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
    }

    /**
     * Appends in array order without removing duplicates.
     */
    public void addTags(String tags[]) {
      for (int i = 0; i < tags.length; i++) {
        this.tags.add(tags[i]);
      }
    }
  }
}
