/*
 * Plain holder of eight public string fields, read and written directly, each null until assigned.
 */
package com.mitalor.model;

public class OnBoardApiResponse {

    public String profileIcon;
    public String categories;
    public String specialsCategories;
    public String newsSection;
    public String specialsSection;
    public String groupSection;
    public String newsPostButton;
    public String groupPostButton;
}
