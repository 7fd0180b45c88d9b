/*
 * Describes one automated step on a UI control: a type string, up to three match criteria (view
 * id, a caller-supplied coded id, visible text) kept in the order they were added, and the data to
 * apply (checked state, text value, spinner position), plus a delay after the step. find first
 * requires the view's type string to equal the step's type. It then tries each criterion in order,
 * and the first hit logs the path taken and returns true. The static typeOf, typeOrButton and
 * textOf map widget classes to the type strings and text used for that matching.
 */
package com.garsadex.sso;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garsadex.bugreport.logger.Log;

public class ControlMatcher {
    private static final String TAG = ControlMatcher.class.getSimpleName();

    /**
     * MATCH_NONE marks an unused slot in matchTypes; find skips such slots through its default
     * case.
     */
    private static final int MATCH_NONE = 0;
    private static final int MATCH_ID = 1;
    private static final int MATCH_CODED_ID = 2;
    private static final int MATCH_TEXT = 3;
    /**
     * Each criterion kind keeps a single value, so a second addIdMatch overwrites idValue while
     * still taking another slot in matchTypes.
     */
    private String idValue = null;
    private String codedIdValue = null;
    private String textValue = null;

    private String key;
    private String type;
    /**
     * Milliseconds to wait after this step, since RecordMonitor passes it to Handler.postDelayed;
     * zero or less means the next step runs at once.
     */
    private long delay;
    private boolean checked = false;
    private String value = "";
    private int position = 0;
    private boolean required = false;

    private int matchCount = 0;
    /**
     * Criterion kinds in the order the add methods were called; there are three slots, so once
     * matchCount reaches 3 further add calls are ignored.
     */
    private int[] matchTypes = new int[3];

    public ControlMatcher(String key, String type, long delay) {
        this.key = key;
        this.type = type;
        this.delay = delay;
        for (int i = 0; i < matchTypes.length; i++) {
            matchTypes[i] = MATCH_NONE;
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Null and empty input both become "", so getValue never returns null.
     */
    public void setValue(String val) {
        if (TextUtils.isEmpty(val)) {
            this.value = "";
        }
        else {
            this.value = val;
        }
    }

    public String getValue() {
        return value;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void markRequired() {
        required = true;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * The criterion is only recorded while a slot is free; a fourth add of any kind changes
     * neither matchTypes nor idValue.
     */
    public void addIdMatch(String id) {
        if (matchCount < matchTypes.length) {
            matchTypes[matchCount++] = MATCH_ID;
            idValue = id;
        }
    }

    public void addCodedIdMatch(String codedId) {
        if (matchCount < matchTypes.length) {
            matchTypes[matchCount++] = MATCH_CODED_ID;
            codedIdValue = codedId;
        }
    }

    public void addTextMatch(String text) {
        if (matchCount < matchTypes.length) {
            matchTypes[matchCount++] = MATCH_TEXT;
            textValue = text;
        }
    }

    /**
     * Order matters: RadioButton and CheckBox are checked before EditText, and Spinner is a
     * ViewGroup, so it must come before the ViewGroup test. Any other group gives "unknown", and
     * any other plain view, including a TextView, gives "button".
     */
    public static String typeOf(View view) {
        if (view == null) {
            return "unknown";
        } else if (view instanceof RadioButton) {
            return "radiobutton";
        } else if (view instanceof CheckBox) {
            return "checkbox";
        } else if (view instanceof EditText) {
            return "edittext";
        } else if (view instanceof Spinner) {
            return "listview";
        } else if (view instanceof ViewGroup) {
            return "unknown";
        }
        return "button";
    }

    /**
     * Turns a non-Spinner ViewGroup, such as a LinearLayout, into "button" instead of "unknown".
     * Null still gives "unknown" because instanceof is false for null.
     */
    public static String typeOrButton(View view) {
        String type = typeOf(view);
        if (type.equals("unknown") && view instanceof ViewGroup) {
            return "button";
        }
        return type;
    }

    /**
     * An EditText yields its hint rather than its entered text, and it must be tested before
     * TextView because it is a subclass. Views that are not TextViews give "".
     */
    public static String textOf(View view) {
        assert view != null;
        CharSequence text = null;
        if (view instanceof RadioButton) {
            text = ((RadioButton)view).getText();
        }
        else if (view instanceof CheckBox) {
            text = ((CheckBox) view).getText();
        }
        else if (view instanceof EditText) {
            text = ((EditText) view).getHint();
        }
        else if (view instanceof TextView) {
            text = ((TextView) view).getText();
        }

        return text == null ? "" : text.toString();
    }

    public String getType() {
        return type;
    }

    /**
     * A step typed "unknown" never matches. Otherwise typeOrButton is used, so a "button" step can
     * also match a clickable layout group.
     */
    private boolean matchesType(View view) {
        if (type == "unknown") {
            return false;
        }
        return typeOrButton(view).equals(type);
    }

    /**
     * Example: id 2131230720 matches idValue "2131230720".
     */
    private boolean matchesId(View view) {
        // Views without an id never match. The id is compared as a decimal string, e.g. id
        // 2131230720 matches idValue "2131230720".
        if (TextUtils.isEmpty(idValue) || view.getId() == View.NO_ID) {
            return false;
        }
        return idValue.equals("" + view.getId());
    }

    /**
     * The result depends only on the coded id that the caller passes to find, compared exactly
     * with the stored one; a null argument never matches.
     */
    private boolean matchesCodedId(View view, String theCodedId) {
        if (codedIdValue == null) {
            return false;
        }
        return codedIdValue.equals(theCodedId);
    }

    /**
     * This is an exact comparison with textOf, so case and whitespace must agree.
     */
    private boolean matchesText(View view) {
        if (textValue == null) {
            return false;
        }
        return textOf(view).equals(textValue);
    }

    /**
     * theCount is the number of criteria tried, and the last of them is the one that matched. For
     * example, slots [ID, TEXT] with a text hit give theCount 2, which logs "id fail" and then
     * "text success".
     */
    private void logSearch(int theCount) {
        StringBuilder sb = new StringBuilder();
        String line = System.getProperty("line.separator", "\n");
        sb.append(String.format("search %s finish, follow the steps:", this));
        sb.append(line);
        for (int i = 0; i < theCount; ++i) {
            // Counts past the three slots are skipped rather than read out of bounds.
            if (i >= matchTypes.length) {
                continue;
            }

            /*   check it's last */
            switch (matchTypes[i]) {
                case MATCH_ID:
                    if (i != theCount - 1) {
                        sb.append(String.format("search by id:%s fail%s", idValue, line));
                    }
                    else {
                        sb.append(String.format("search by id:%s success", idValue));
                    }
                    break;
                case MATCH_CODED_ID:
                    if (i != theCount - 1) {
                        sb.append(String.format("search by coded_id:%s fail%s", codedIdValue, line));
                    }
                    else {
                        sb.append(String.format("search by coded_id:%s success", codedIdValue));
                    }
                    break;
                case MATCH_TEXT:
                    if (i != theCount - 1) {
                        sb.append(String.format("search by text:%s fail%s", textValue, line));
                    }
                    else {
                        sb.append(String.format("search by text:%s success", textValue));
                    }
                    break;
            }
        }
        Log.info(TAG, sb.toString());
    }

    /**
     * If the type differs, no criterion is tried and the method returns false. Otherwise slots are
     * tried in the order they were added, and the first hit returns true after logging. Empty
     * slots fall to default, so with no criteria the result is false.
     */
    public boolean find(View view, String codedId) {
        boolean found = false;
        if (matchesType(view)) {
            for (int i = 0; i < matchTypes.length; i++) {
                switch (matchTypes[i]) {
                    case MATCH_ID:
                        found = matchesId(view);
                        if (found) {
                            logSearch(i + 1);
                            return true;
                        }
                        break;
                    case MATCH_CODED_ID:
                        found = matchesCodedId(view, codedId);
                        if (found) {
                            logSearch(i + 1);
                            return true;
                        }
                        break;
                    case MATCH_TEXT:
                        found = matchesText(view);
                        if (found) {
                            logSearch(i + 1);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return found;
    }

    public long getDelay() {
        return delay;
    }

    @Override
    public String toString() {
        // For key "user", type "edittext" and only an id, this gives
        // "<user,edittext,2131230720-null-null>". PageSequence and RecordMonitor use this text as
        // the CustomValue key, so changing the format leaves values stored under the old keys
        // unreachable.
        return String.format("<%s,%s,%s-%s-%s>", key, type, idValue, codedIdValue, textValue);
    }
}
