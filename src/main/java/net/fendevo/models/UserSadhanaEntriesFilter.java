/*
 * Paging settings for a user's entry list: a page number and a page size, read from the page_num
 * and items_per_page keys. Both are nullable Integers with plain accessors.
 */
package net.fendevo.models;

import com.google.gson.annotations.SerializedName;

public class UserSadhanaEntriesFilter {
  /**
   * Null until set or read from JSON; nothing here checks that either value is positive.
   */
  @SerializedName("page_num")
  private Integer page_num = null;

  @SerializedName("items_per_page")
  private Integer items_per_page = null;

  public Integer getPageNum() {
    return page_num;
  }

  public void setPageNum(Integer page_num) {
    this.page_num = page_num;
  }

  public Integer getItemsPerPage() {
    return items_per_page;
  }

  public void setItemsPerPage(Integer items_per_page) {
    this.items_per_page = items_per_page;
  }

  /**
   * Prints both values under their JSON key names.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserSadhanaEntriesFilter {\n");
    sb.append("  page_num: ").append(page_num).append("\n");
    sb.append("  items_per_page: ").append(items_per_page).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
