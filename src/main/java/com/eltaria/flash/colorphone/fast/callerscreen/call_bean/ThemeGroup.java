/*
 * Named group of themes whose mutable list starts empty. getThemes returns that list itself, so a
 * caller's changes alter the group, and setThemes swaps in the caller's list.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 主题实体分组
 */
public class ThemeGroup {

    private String title = "";

    private List<ThemesBeanCall> themes = new ArrayList<>();

    public ThemeGroup() {

    }

    public void clearThemes() {
        // The null check covers a null list stored through setThemes.
        if (themes != null) {
            themes.clear();
        }
    }

    public ThemeGroup(String title) {
        this();
        this.title = title;
    }

    public List<ThemesBeanCall> getThemes() {
        return themes;
    }

    public String getTitle() {
        return title;
    }

    public void setThemes(List<ThemesBeanCall> themes) {
        this.themes = themes;
    }
}
