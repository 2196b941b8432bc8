/*
 * Looks up the 25 child views of the entry_form layout once and keeps them in public final fields,
 * so callers reach the inputs, spinners, date and holiday texts, rows, dividers and confirm button
 * without repeated findViewById calls. Both inflate overloads create the layout and hand its root
 * to bind, which can also be called on a view inflated elsewhere. bind fetches the views in a
 * fixed order, stops at the first one that is absent and throws with its resource name. An
 * instance therefore exists only when every view was found and the root is a RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenbevik.obvito.ui.views.HeaderCustomSegmentView;

import com.fenbevik.obvito.R;
import androidx.viewbinding.ViewBindings;

/**
 * 输入面板的视图绑定类。
 *
 * 作用：通过绑定类拿到布局中的控件引用，避免频繁 findViewById。
 */
public final class EntryFormBinding {
    /**
     * Root of the bound layout, kept private and handed out only through getRoot; bind casts the
     * given view to RelativeLayout as its last step.
     */
    private final RelativeLayout rootView;

    /**
     * Found under id button. The private constructor assigns every public field once, and only
     * bind calls it, after its null checks, so none of these fields is ever null.
     */
    public final Button confirmButton;

    public final EditText amountInput;

    public final ConstraintLayout contentLayout;

    public final Spinner accountSpinner;

    public final TextView textEndDate;

    public final TextView textHoliday;

    public final LinearLayout rowSix;

    public final LinearLayout rowThree;

    public final EditText noteInput;

    public final TextView noteLabel;

    public final LinearLayout rowTwo;

    /**
     * A custom view class; bind casts its lookup result to this type, so a segment_header view of
     * another class throws ClassCastException rather than the missing-view exception.
     */
    public final HeaderCustomSegmentView segmentHeader;

    /**
     * bottomDivider and divider are held as plain View, so bind casts neither and accepts any view
     * type under those ids.
     */
    public final View bottomDivider;

    public final Spinner categorySpinner;

    public final TextView textStartDate;

    public final View divider;

    public final LinearLayout rowFour;

    public final TextView dateLabel;

    public final LinearLayout rowSeven;

    public final TextView titleText;

    public final LinearLayout rowNine;

    public final LinearLayout layoutHoliday;

    public final LinearLayout rowFive;

    public final TextView totalLabel;

    public final LinearLayout rowOne;

    /**
     * Parameter order differs from the field declaration order and must match the argument list in
     * bind exactly; with many LinearLayout and TextView parameters, a swapped pair still compiles
     * and silently binds the wrong view.
     */
    private EntryFormBinding(
            RelativeLayout rootView,
            Button confirmButton,
            EditText amountInput,
            EditText noteInput,
            HeaderCustomSegmentView segmentHeader,
            TextView titleText,
            ConstraintLayout contentLayout,
            LinearLayout rowOne,
            LinearLayout rowTwo,
            LinearLayout rowThree,
            LinearLayout rowFour,
            LinearLayout rowFive,
            LinearLayout rowSix,
            LinearLayout rowSeven,
            LinearLayout layoutHoliday,
            LinearLayout rowNine,
            Spinner categorySpinner,
            Spinner accountSpinner,
            TextView dateLabel,
            TextView textStartDate,
            TextView textEndDate,
            TextView textHoliday,
            View divider,
            TextView noteLabel,
            TextView totalLabel,
            View bottomDivider) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
        this.amountInput = amountInput;
        this.noteInput = noteInput;
        this.segmentHeader = segmentHeader;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.rowFive = rowFive;
        this.rowSix = rowSix;
        this.rowSeven = rowSeven;
        this.layoutHoliday = layoutHoliday;
        this.rowNine = rowNine;
        this.categorySpinner = categorySpinner;
        this.accountSpinner = accountSpinner;
        this.dateLabel = dateLabel;
        this.textStartDate = textStartDate;
        this.textEndDate = textEndDate;
        this.textHoliday = textHoliday;
        this.divider = divider;
        this.noteLabel = noteLabel;
        this.totalLabel = totalLabel;
        this.bottomDivider = bottomDivider;
    }

    /**
     * Returns the view that bind received, whether it came from inflate or from the caller; add it
     * to a hierarchy when inflate did not attach it.
     */
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * 通过布局文件读取到对应的绑定类，不附加到父布局
     */
    public static EntryFormBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, since parent.addView is called on it.
     */
    public static EntryFormBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Giving parent with attachToRoot false lets LayoutInflater build layout params for the
        // root from parent while still returning the inflated root instead of parent; attaching is
        // done by hand below.
        View root = inflater.inflate(R.layout.entry_form, parent, false);
        if (attachToParent) {
            // The view is added before bind runs, so if bind throws for a missing view the root
            // stays attached to parent.
            parent.addView(root);
        }
        return bind(root);
    }

    public static EntryFormBinding bind(View rootView) {
        // Assigned before each lookup so that, once a break leaves the block, it still holds the
        // id that was not found.
        int id;
        // The success path returns from inside this labeled block, so the throw after it runs only
        // after a break. The first missing view in order wins: if both note_input and row_two are
        // absent, the third lookup breaks and the message names note_input.
        missingId: {
            id = R.id.button;
            // Casting a null result is legal in Java, so the null check after the cast still
            // detects absence; a view with this id but another type throws ClassCastException here
            // instead.
            Button confirmButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.amount_input;
            EditText amountInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (amountInput == null) {
                break missingId;
            }

            id = R.id.note_input;
            EditText noteInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (noteInput == null) {
                break missingId;
            }

            id = R.id.segment_header;
            HeaderCustomSegmentView segmentHeader = (HeaderCustomSegmentView) ViewBindings.findChildViewById(rootView, id);
            if (segmentHeader == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.content_layout;
            ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.row_one;
            LinearLayout rowOne = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rowOne == null) {
                break missingId;
            }

            id = R.id.row_two;
            LinearLayout rowTwo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rowTwo == null) {
                break missingId;
            }

            id = R.id.row_three;
            LinearLayout rowThree = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rowThree == null) {
                break missingId;
            }

            id = R.id.row_four;
            LinearLayout rowFour = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rowFour == null) {
                break missingId;
            }

            id = R.id.row_five;
            LinearLayout rowFive = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rowFive == null) {
                break missingId;
            }

            id = R.id.row_six;
            LinearLayout rowSix = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rowSix == null) {
                break missingId;
            }

            id = R.id.row_seven;
            LinearLayout rowSeven = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rowSeven == null) {
                break missingId;
            }

            // layout_holiday is checked between row_seven and row_nine, which fixes which id is
            // reported when several are missing.
            id = R.id.layout_holiday;
            LinearLayout layoutHoliday = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutHoliday == null) {
                break missingId;
            }

            id = R.id.row_nine;
            LinearLayout rowNine = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rowNine == null) {
                break missingId;
            }

            id = R.id.category_spinner;
            Spinner categorySpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (categorySpinner == null) {
                break missingId;
            }

            id = R.id.account_spinner;
            Spinner accountSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (accountSpinner == null) {
                break missingId;
            }

            id = R.id.date_label;
            TextView dateLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (dateLabel == null) {
                break missingId;
            }

            id = R.id.text_start_date;
            TextView textStartDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textStartDate == null) {
                break missingId;
            }

            id = R.id.text_end_date;
            TextView textEndDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textEndDate == null) {
                break missingId;
            }

            id = R.id.text_holiday;
            TextView textHoliday = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textHoliday == null) {
                break missingId;
            }

            id = R.id.divider;
            // No cast is applied here, so any view type with id divider passes.
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.note_label;
            TextView noteLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (noteLabel == null) {
                break missingId;
            }

            id = R.id.total_label;
            TextView totalLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (totalLabel == null) {
                break missingId;
            }

            id = R.id.bottom_divider;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            // Reached only when all 25 lookups returned non-null; the rootView cast is the final
            // check and throws ClassCastException if the root is not a RelativeLayout.
            return new EntryFormBinding(
                    (RelativeLayout) rootView,
                    confirmButton,
                    amountInput,
                    noteInput,
                    segmentHeader,
                    titleText,
                    contentLayout,
                    rowOne,
                    rowTwo,
                    rowThree,
                    rowFour,
                    rowFive,
                    rowSix,
                    rowSeven,
                    layoutHoliday,
                    rowNine,
                    categorySpinner,
                    accountSpinner,
                    dateLabel,
                    textStartDate,
                    textEndDate,
                    textHoliday,
                    divider,
                    noteLabel,
                    totalLabel,
                    bottomDivider);
        }
        // 缺少必需控件：报告其资源名
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
