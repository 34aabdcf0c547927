/*
 * Wraps one list of post categories, null until assigned.
 */
package com.mitalor.model;

import java.util.List;

public class PostCategoryResponse {

    public List<PostCategoryModel> postCategories;
}
