/*
 * Holds one category: its fields in the database plus a resourceId, which the categories table has
 * no column for. The constructors fill different subsets and leave the rest at their defaults of
 * -1, the empty string or 0. Two getters take a Context. getName returns a localized default name
 * for built-in categories the user has not edited, and getResourceId(Context) resolves a missing
 * resourceId through Utils.getCategory. toHeaderString and toString produce matching
 * comma-separated lines.
 */
package com.fenbevik.obvito.db;

import android.content.Context;

import com.google.gson.Gson;
import com.fenbevik.obvito.PrefUtils;
import com.fenbevik.obvito.R;
import com.fenbevik.obvito.Utils;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class DataCategory extends DataBase implements Serializable {

    /**
     * A value of -1 in id, categoryId, resourceId, type and index means the field has not been
     * set.
     */
    private long id = -1;
    private String name = "";
    private int categoryId = -1;
    private int resourceId = -1;
    private String color = "";
    private int type = -1;
    private long createdAt = 0;
    private long updatedAt = 0;
    private int index = -1;

    public static final long EDIT_ID = 999;

    public DataCategory() {
    }

    /**
     * id and categoryId both receive the same value, so the object can be looked up by either.
     */
    public DataCategory(int id, int resourceId) {
        this.id = id;
        this.categoryId = id;
        this.resourceId = resourceId;
    }

    /**
     * The row id is taken from categoryId, so both fields hold the same number.
     */
    public DataCategory(int categoryId, String name, int resourceId, String color) {
        this.id = categoryId;
        this.name = name;
        this.categoryId = categoryId;
        this.resourceId = resourceId;
        this.color = color;
    }

    public DataCategory(int id, String name, int categoryId, int resourceId, String color, int type, long createdAt, long updatedAt, int index) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
        this.resourceId = resourceId;
        this.color = color;
        this.type = type;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.index = index;
    }

    /**
     * resourceId is not set here and stays -1; getResourceId(Context) looks it up later.
     */
    public DataCategory(int id, String name, int categoryId, String color, int type, long createdAt, long updatedAt, int index) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
        this.color = color;
        this.type = type;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.index = index;
    }

    /**
     * Lists the nine names in the same order that toString writes the values.
     */
    public static String toHeaderString() {
        StringBuilder result = new StringBuilder();
        result.append("id");
        result.append(", ");
        result.append("name");
        result.append(", ");
        result.append("categoryId");
        result.append(", ");
        result.append("resourceId");
        result.append(", ");
        result.append("color");
        result.append(", ");
        result.append("type");
        result.append(", ");
        result.append("createdAt");
        result.append(", ");
        result.append("updatedAt");
        result.append(", ");
        result.append("index");

        return result.toString();
    }

    public String toString() {

        StringBuilder result = new StringBuilder();
        result.append(String.valueOf(id));
        result.append(", " + this.name);
        result.append(", " + String.valueOf(this.categoryId));
        result.append(", " + String.valueOf(this.resourceId));
        result.append(", " + this.color);
        result.append(", " + String.valueOf(this.type));
        result.append(", " + String.valueOf(this.createdAt));
        result.append(", " + String.valueOf(this.updatedAt));
        result.append(", " + String.valueOf(index));

        return result.toString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Example: id 3, not in the edited list ["5"], returns the third entry of the default array;
     * id 20, id 0 or a null context returns the stored name. Ids 1 to 17 that appear in the edited
     * list also return the stored name.
     */
    public String getName(Context context) {
        // 未編集の既定カテゴリはリソースの名前を返す
        if (context != null && id <= 17 && id > 0) {
            // The default "[]" means that when the preference is missing, every built-in id counts
            // as unedited and gets its default name.
            String editIDStr = PrefUtils.Companion.getInstance(context).getValue("KEY_CATEGORY_EDITED", "[]");
            Gson gson = new Gson();
            // The list is parsed without an element type, and it is checked against the id as a
            // string, for example "3".
            ArrayList<String> editIDs = gson.fromJson(editIDStr, new ArrayList<>().getClass());
            if (!editIDs.contains("" + id)) {
                String[] resources = context.getResources().getStringArray(R.array.key_category_default);
                // Index is id - 1, so id 1 reads element 0 and id 17 reads element 16; the array
                // must therefore have at least 17 entries.
                return resources[(int) (id - 1)];

            }
            return name;
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Only when resourceId is -1 does this look up the category with the same categoryId and
     * return its resourceId; if that lookup returns null, -1 is returned.
     */
    public int getResourceId(Context context) {
        if (resourceId == -1) {
            DataCategory category = Utils.getCategory(context, categoryId);
            if (category != null) {
                return category.resourceId;
            }
        }
        return resourceId;
    }

    /**
     * Returns the stored value with no lookup, so it can be -1.
     */
    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * getIdentifier returns 0 when no string resource has the given name.
     */
    private String getStringResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        return context.getString(resId);
    }
}
