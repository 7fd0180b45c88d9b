/*
 * Walks a view tree to describe or find controls, naming each view by its path of child indexes
 * from the root. For example, 0-2-1 is the second child of the third child of the root.
 * collectViewInfo turns visible, classifiable views into JSON records of type, id, path code, text
 * and a screen rectangle. findView walks with the same path codes, so a ControlMatcher can match
 * by coded id.
 */
package com.garsadex.sso;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.garsadex.bugreport.logger.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewInfoCollector {
	private static final String TAG = ViewInfoCollector.class.getSimpleName();

	private float scale = 1.0f;

	private Rect offset = new Rect(0, 0, 0, 0);

	public void setScale(float size) {
		scale = size;
	}

	public void setOffset(Rect viewOffset) {
		offset = viewOffset;
	}

	/**
	 * A null root gives an empty array. A ViewGroup root is not recorded itself; only its
	 * descendants are.
	 */
	public JSONArray collectViewInfo(View rootView, ArrayList uiInfo) {
		JSONArray jsonArray = null;
		if (rootView == null) {
			jsonArray = new JSONArray();
		} else {
			jsonArray = new JSONArray();
			if (rootView instanceof ViewGroup) {
				collectChildren(jsonArray, (ViewGroup) rootView, "0");
			} else {
				addViewInfo(jsonArray, rootView, "0");
			}
		}

		return jsonArray;
	}

	private String childKey(String parentKey, int index) {
		return String.format("%s-%d", parentKey, index);
	}

	/**
	 * Searches depth-first: a matching parent wins over its children, and the first matching
	 * subtree in child index order is returned. Returns null when nothing matches.
	 */
	private View findViewAt(View parent, String code, ControlMatcher matcher) {
		assert (parent != null && matcher != null);
		View target = null;
		if (matcher.find(parent, code)) {
			target = parent;
		} else {
			if (parent instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) parent).getChildCount(); ++i) {
					View child = ((ViewGroup) parent).getChildAt(i);
					View found = findViewAt(child, childKey(code, i), matcher);
					if (found != null) {
						target = found;
						break;
					}
				}
			}
		}

		return target;
	}

	public View findView(View parent, ControlMatcher matcher) {
		if (parent == null || matcher == null) {
			return null;
		}

		return findViewAt(parent, "0", matcher);
	}

	private void collectChildren(JSONArray jsonArray, ViewGroup current,
			String parentKey) {
		assert (jsonArray != null && current != null);
		if (current instanceof Spinner) {
			// 绑定Spinner后，不关心子节点
			addViewInfo(jsonArray, current, parentKey);
		} else {
			for (int i = 0; i < current.getChildCount(); ++i) {
				View child = current.getChildAt(i);
				// A hidden container goes to addViewInfo, which leaves it out with its children.
				if (child instanceof ViewGroup && isVisible(child)) {
					collectChildren(jsonArray, (ViewGroup) child, childKey(
							parentKey, i));
				} else {
					addViewInfo(jsonArray, child, childKey(parentKey, i));
				}
			}
		}
	}

	private static boolean isVisible(View view) {
		// Checks only the view's own flag, so a visible child of a hidden parent still counts as
		// visible here.
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	public static Rect getScreenRect(View view) {
		Rect ret = null;
		if (isVisible(view)) {
			int[] location = { 0, 0 };
			view.getLocationOnScreen(location);
			ret = new Rect(location[0], location[1], location[0]
					+ view.getWidth(), location[1] + view.getHeight());
		}

		return ret;
	}

	/**
	 * Shifts the rectangle by the offset's left and top only, keeping its size. A view at 100,300
	 * sized 50x20 with offset top 250 becomes 100,50,150,70.
	 */
	private void applyOffset(Rect rect) {
		final int width = rect.width();
		final int height = rect.height();

		rect.left -= offset.left;
		rect.top -= offset.top;
		rect.right = rect.left + width;
		rect.bottom = rect.top + height;
	}

	/**
	 * Each edge is multiplied separately and truncated to int by the compound assignment, so with
	 * scale 0.5 an edge at 101 becomes 50.
	 */
	private void applyScale(Rect rect) {
		rect.left *= scale;
		rect.top *= scale;
		rect.right *= scale;
		rect.bottom *= scale;
	}

	/**
	 * Hidden views are dropped before any work. A view with no id gets an empty id string, and
	 * position is "left,top,right,bottom" after the offset and then the scale are applied.
	 */
	private void addViewInfo(JSONArray array, View v, String code) {
		assert (array != null && v != null);

		if (isVisible(v) == false) {
			return;
		}

		String className = ControlMatcher.typeOf(v);
		// Views that ControlMatcher cannot classify are left out.
		if (className.equals("unknown")) {
			return;
		}

		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("type", className);
			if (v.getId() != View.NO_ID) {
				jsonObj.put("id", "" + v.getId());
			} else {
				jsonObj.put("id", "");
			}
			jsonObj.put("coded_id", code);
			jsonObj.put("text", ControlMatcher.textOf(v));
			Rect rect = getScreenRect(v);
			applyOffset(rect);
			applyScale(rect);
			String position = "";
			if (rect != null) {
				position = String.format("%d,%d,%d,%d", rect.left, rect.top,
						rect.right, rect.bottom);
			}

			jsonObj.put("position", position);
			array.put(jsonObj);
		} catch (Exception e) {
			Log.errorThrowable(TAG, "get view info fail", e);
		}
	}
}
