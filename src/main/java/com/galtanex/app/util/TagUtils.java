/*
 * Turns two parallel string-array resources, display names and values, into tag beans for a
 * selectable list. An item is marked selected when its value equals the value of the TagBean
 * stored in queryTagsMap under the item's tag key. The loop runs over the names array, so the
 * values array needs at least as many entries. The car and colour variants also attach an icon by
 * position from a fixed list, which caps them at 7 and 14 names.
 */
package com.galtanex.app.util;

import android.content.Context;

import com.galtanex.app.R;
import com.galtanex.app.entity.TagBean;
import com.galtanex.app.entity.TagCarBean;
import com.galtanex.app.entity.TagColorBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagUtils {

	/**
	 * 生成标签
	 */
	public static List<TagBean> buildTagList(Context context,
											 HashMap<String, TagBean> queryTagsMap, String tag, int arrayNameResID, int arrayValueResID) {
		List<TagBean> tagList = new ArrayList<TagBean>();
		String[] arrayName = context.getResources()
				.getStringArray(arrayNameResID);
		String[] arrayValue = context.getResources().getStringArray(
				arrayValueResID);
		// Example: names {"A","B"}, values {"1","2"} and a map holding a bean with value "2" under
		// tag give A unselected and B selected.
		for (int i = 0; i < arrayName.length; i++) {
			TagBean item = new TagBean();
			item.setTagName(arrayName[i]);
			item.setTagValue(arrayValue[i]);
			// Selection compares values only, so two entries with equal values would both be
			// selected.
			if (queryTagsMap.containsKey(tag)
					&& queryTagsMap.get(tag).getTagValue()
					.equals(item.getTagValue())) {
				item.setSelect(true);
			} else {
				item.setSelect(false);
			}
			item.setTag(tag);
			tagList.add(item);
		}

		return tagList;
	}

	public static List<TagBean> buildTagListByValues(Context context,
													 HashMap<String, TagBean> queryTagsMap, String[] tag, int arrayNameResID, int arrayValueResID) {
		List<TagBean> tagList = new ArrayList<TagBean>();
		String[] arrayName = context.getResources()
				.getStringArray(arrayNameResID);
		String[] arrayValue = context.getResources().getStringArray(
				arrayValueResID);
		for (int i = 0; i < arrayName.length; i++) {
			TagBean item = new TagBean();
			item.setTagName(arrayName[i]);
			item.setTagValue(arrayValue[i]);
			// The item is selected if any of the given keys holds its value; the loop stops at the
			// first match, and items with no match keep the bean's default.
			for(int n=0;n<tag.length; n++) {
				if (queryTagsMap.containsKey(tag[n])
						&& queryTagsMap.get(tag[n]).getTagValue()
						.equals(item.getTagValue())) {
					item.setSelect(true);
					break;
				}
			}
			// The tag key is taken by the item's index, so tag needs at least as many entries as
			// arrayName.
			item.setTag(tag[i]);
			tagList.add(item);
		}

		return tagList;
	}

	/**
	 * 生成标签
	 */
	public static List<TagCarBean> buildCarTagList(Context context,
												   HashMap<String, TagBean> queryTagsMap, String tag, int arrayNameResID, int arrayValueResID) {
		// Position i gets filter_h(i+1); an eighth name would throw
		// ArrayIndexOutOfBoundsException.
		int[] imageResIds = new int[] { R.mipmap.filter_h1, R.mipmap.filter_h2,
				R.mipmap.filter_h3, R.mipmap.filter_h4, R.mipmap.filter_h5,
				R.mipmap.filter_h6, R.mipmap.filter_h7 };

		List<TagCarBean> tagList = new ArrayList<TagCarBean>();
		String[] arrayName = context.getResources()
				.getStringArray(arrayNameResID);
		String[] arrayValue = context.getResources().getStringArray(
				arrayValueResID);
		for (int i = 0; i < arrayName.length; i++) {
			TagCarBean item = new TagCarBean();
			item.setTagName(arrayName[i]);
			item.setTagValue(arrayValue[i]);
			item.setImageResId(imageResIds[i]);
			if (queryTagsMap.containsKey(tag)
					&& queryTagsMap.get(tag).getTagValue()
					.equals(item.getTagValue())) {
				item.setSelect(true);
			} else {
				item.setSelect(false);
			}
			item.setTag(tag);
			tagList.add(item);
		}

		return tagList;
	}

	/**
	 * 生成颜色标签
	 */
	public static List<TagColorBean> buildColorTagList(Context context,
													   HashMap<String, TagBean> queryTagsMap, String tag, int arrayNameResID, int arrayValueResID) {

		// These fourteen icons match the colour names by position, from black at index 0 to
		// "other" at index 13.
		int[] colorResIds = new int[] { R.mipmap.icon_color_black,
				R.mipmap.icon_color_white, R.mipmap.icon_color_silver_gray,
				R.mipmap.circle_gray, R.mipmap.icon_color_red,
				R.mipmap.icon_color_orange, R.mipmap.icon_color_green,
				R.mipmap.icon_color_blue, R.mipmap.icon_color_coffee,
				R.mipmap.icon_color_purple, R.mipmap.icon_color_champagne,
				R.mipmap.icon_color_yellow, R.mipmap.icon_color_dcs,
				R.mipmap.icon_color_other };

		List<TagColorBean> tagList = new ArrayList<TagColorBean>();
		String[] arrayName = context.getResources()
				.getStringArray(arrayNameResID);
		String[] arrayValue = context.getResources().getStringArray(
				arrayValueResID);
		for (int i = 0; i < arrayName.length; i++) {
			TagColorBean item = new TagColorBean();
			item.setTagName(arrayName[i]);
			item.setTagValue(arrayValue[i]);
			item.setColorResId(colorResIds[i]);
			if (queryTagsMap.containsKey(tag)
					&& queryTagsMap.get(tag).getTagValue()
					.equals(item.getTagValue())) {
				item.setSelect(true);
			} else {
				item.setSelect(false);
			}
			item.setTag(tag);
			tagList.add(item);
		}

		return tagList;
	}
}
