package com.fenvaro.photos.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's menus are AppCompat popup menus, which Robolectric does not track: these find the
 * shown one among the windows and act on its rows by their titles.
 */
public final class PopupMenus {
    private PopupMenus() {}

    /** The list of the popup menu shown last, or null. */
    public static ListView shown() {
        List<View> roots = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView list = find(roots.get(i));
            if (list != null) return list;
        }
        return null;
    }

    public static List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListView list = shown();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(title(list.getChildAt(i)));
        }
        return titles;
    }

    /** Taps the row with the title; false when the menu has none. */
    public static boolean click(String title) {
        ListView list = shown();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (title.equals(title(list.getChildAt(i)))) {
                int position = list.getFirstVisiblePosition() + i;
                return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    private static String title(View row) {
        if (row instanceof TextView) return ((TextView) row).getText().toString();
        if (row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = title(group.getChildAt(i));
                if (text != null && !text.isEmpty()) return text;
            }
        }
        return null;
    }

    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = find(group.getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }
}
