/*
 * Category is a Gson-mapped record pairing a category id and name with a user id. Every field has
 * a getter and a setter that only return or assign, and the public fields can also be read or
 * written directly.
 */
package app.billing2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {

    @Expose
    @SerializedName("category_id")
    public int categoryId;

    @Expose
    @SerializedName("user_id")
    public int userId;

    @Expose
    @SerializedName("category_name")
    public String categoryName;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getUserId() {
        return userId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
