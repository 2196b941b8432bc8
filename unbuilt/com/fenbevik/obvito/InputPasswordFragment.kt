/*
 * Collects a four-digit passcode through four one-character text fields, then either checks it
 * against the stored setting or has the user enter a new one twice before passing it to the host.
 * The arguments built by newInstance choose the starting mode in onActivityCreated. Text watchers
 * move focus from field to field, and the fourth field's watcher joins the digits and hands them
 * to checkInputAction. In setting mode the first entry is kept in mPassCode and the mode switches
 * to the retry state; in input mode checkPassCode checks the entry against the database. Results
 * reach the host through OnFragmentInteractionListener, which onAttach requires the context to
 * implement.
 */
package com.fenbevik.obvito

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children

import com.fenbevik.obvito.db.DBASettings
import com.fenbevik.obvito.db.DataSetting
import com.fenbevik.obvito.others.ChangeThemeFragment

class InputPasswordFragment : BaseFragment() {
    /**
     * Current step of the entry flow, one of the companion MODE_ values; it stays null only when
     * the fragment has no arguments, and then checkInputAction ignores every entry.
     */
    private var mMode: Int? = null
    /**
     * Host callback, set in onAttach or setOnFragmentInteraction and cleared in onDetach.
     */
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * In setting mode this holds the first entry so the retry entry can be compared with it. It
     * may start from the ARG_PASSCODE argument, but a MODE_SETTING entry overwrites it before any
     * comparison.
     */
    private var mPassCode: String? = null

    /**
     * Posted from onResume with a 400 ms delay, so the keyboard is requested after the first field
     * has focus; it checks activity because the fragment may be detached by the time it runs.
     */
    private val mShowSoftInputRunnable = object : Runnable {
        override fun run() {
            val activity = activity

            if (activity != null) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(requireView().findViewById<View>(R.id.editPass1), InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /**
     * Opens the settings database, reads the first DataSetting row and returns true only when that
     * row's passcode setting equals 1 and its stored integer passcode equals the argument. Any
     * exception, including a missing row at index 0, leaves the result false, and the finally
     * block closes the database on every path. An attached activity is required, since its context
     * is asserted non-null.
     */
    fun checkPassCode(passcode: Int): Boolean {
        val db = activity as Context?
        val dba = DBASettings(db!!)
        var result = false

        try {
            dba.loadDataBase()
            val list = dba.findAll() as MutableList<DataSetting>
            val setting = list[0]

            // With any flag value other than 1, every passcode fails here.
            if (setting.getPasscodeSetting() == 1) {
                if (passcode == setting.getPasscode()) {
                    result = true
                }
            }
        } catch (ex: Exception) {
            ex.toString()
        } finally {
            dba.closeDataBase()
        }

        return result
    }

    /**
     * Concatenates the four fields in order, so the digits 0, 4, 2, 7 give "0427"; an empty field
     * adds nothing, which makes the string shorter than four characters.
     */
    private fun getInputPassCode(): String {
        var sPass = ""

        sPass += requireView().findViewById<EditText>(R.id.editPass1).text.toString()
        sPass += requireView().findViewById<EditText>(R.id.editPass2).text.toString()
        sPass += requireView().findViewById<EditText>(R.id.editPass3).text.toString()
        sPass += requireView().findViewById<EditText>(R.id.editPass4).text.toString()

        return sPass
    }

    /**
     * Empties all four fields and returns focus to the first. The watchers react only to a length
     * of exactly 1, so these empty-string updates neither move focus nor start a check.
     */
    private fun clearText() {
        requireView().findViewById<EditText>(R.id.editPass4).setText("")
        requireView().findViewById<EditText>(R.id.editPass3).setText("")
        requireView().findViewById<EditText>(R.id.editPass2).setText("")
        requireView().findViewById<EditText>(R.id.editPass1).setText("")
        requireView().findViewById<EditText>(R.id.editPass1).requestFocus()
    }

    /**
     * Called when the confirmation entry differs from the first one. It shows the wrong-passcode
     * message, clears the fields and drops back to MODE_SETTING, so the user must enter a new
     * passcode from the start and then confirm it again.
     */
    private fun notiFailPasscode() {
        requireView().findViewById<TextView>(R.id.textWarning).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.textWrong).visibility = View.VISIBLE
        clearText()
        mMode = MODE_SETTING

        requireView().findViewById<TextView>(R.id.textCaption).text = getString(R.string.msg_input_password)
        requireView().findViewById<TextView>(R.id.textWarning).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.textWrong).visibility = View.VISIBLE

        setFirstStateEditText()
    }

    /**
     * Handles a completed entry according to the mode. In setting mode, "1234" is stored and the
     * mode becomes MODE_SETTING_RETRY; a following "1234" calls onPasswordCommit(true, 1234),
     * while "1243" goes to notiFailPasscode. In input mode the string is converted to an integer
     * first, so "0427" is checked as 427.
     */
    private fun checkInputAction(passcode: String) {
        if (mMode != null && mMode == MODE_SETTING_RETRY) {
            // Exact string comparison, so leading zeros count here even though the committed value
            // is an integer.
            if (!mPassCode.equals(passcode)) {
                // Fail to confirm password
                notiFailPasscode()
            } else {
                // Success
                if (mListener != null)
                    mListener!!.onPasswordCommit(true, passcode.toInt())
            }
        } else if (mMode != null && mMode == MODE_SETTING) {
            mPassCode = passcode

            // Require input again to confirm password
            clearText()
            // The next completed entry is now treated as the confirmation.
            mMode = MODE_SETTING_RETRY

            requireView().findViewById<TextView>(R.id.textCaption).text = getString(R.string.msg_input_password_retry)
            requireView().findViewById<TextView>(R.id.textWarning).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textWrong).visibility = View.GONE
            // Leaves only the first field focusable, so entry restarts at the first digit.
            setFirstStateEditText()

        } else if (mMode != null && mMode == MODE_INPUT) {

            // Check input
            if (checkPassCode(passcode.toInt())) {
                // Start access to system
                mListener!!.onUnlockInteraction()

            } else {
                // Wrong password
                // Show warning
                setFirstStateEditText()
                requireView().findViewById<TextView>(R.id.textWrong).visibility = View.VISIBLE
            }

            // Runs after both outcomes, so the fields are emptied whether the unlock succeeded or
            // not.
            clearText()

        }
    }

    /**
     * Watchers 1 to 3 each advance focus: once their field holds one character, they make it
     * non-focusable and make the next field focusable and focused, so digits are typed strictly
     * from left to right.
     */
    private inner class textWatcher1 : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // Only a length of exactly 1 advances; clearing the field to empty does nothing.
            if (s.length == 1) {
                requireView().findViewById<EditText>(R.id.editPass1).isFocusable = false
                requireView().findViewById<EditText>(R.id.editPass2).isFocusableInTouchMode = true
                requireView().findViewById<EditText>(R.id.editPass2).requestFocus()
            }
        }
    }

    private inner class textWatcher2 : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            if (s.length == 1) {
                requireView().findViewById<EditText>(R.id.editPass2).isFocusable = false
                requireView().findViewById<EditText>(R.id.editPass3).isFocusableInTouchMode = true
                requireView().findViewById<EditText>(R.id.editPass3).requestFocus()
            }
        }
    }

    private inner class textWatcher3 : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            if (s.length == 1) {
                requireView().findViewById<EditText>(R.id.editPass3).isFocusable = false
                requireView().findViewById<EditText>(R.id.editPass4).isFocusableInTouchMode = true
                requireView().findViewById<EditText>(R.id.editPass4).requestFocus()
            }
        }

    }

    /**
     * Starts the check when the last field gets its character; focus reaches this field only
     * through the watcher chain, after the earlier fields were filled.
     */
    private inner class textWatcher4 : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            if (s.length == 1) {
                val passcode = getInputPassCode()

                checkInputAction(passcode)
            }
        }
    }

    /**
     * Initial look for setting mode: the general warning text is shown and the wrong-passcode text
     * is hidden.
     */
    private fun setDefaultStateSetting() {
        requireView().findViewById<TextView>(R.id.textCaption).text = getString(R.string.msg_input_password)
        requireView().findViewById<TextView>(R.id.textWarning).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textWrong).visibility = View.GONE
    }

    /**
     * Sets up the toolbar, reads mode and passcode from the arguments and sets the caption and
     * message visibility for that mode. It then attaches watchers and backspace listeners to the
     * four fields and tints their backgrounds for one theme. It runs after onViewCreated, so
     * requireView has a view to return.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setHasOptionsMenu(true)

        val statusBarColor = ChangeThemeFragment.mStatusBarColorCurrentSelected
        if (statusBarColor != null) {
            // Use the selected theme color for the toolbar
            requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(statusBarColor)
        }

        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (arguments != null) {
            var title: String? = null
            // Bundle.getInt returns 0 when the key is missing, and 0 equals MODE_SETTING.
            mMode = arguments!!.getInt(ARG_MODE)
            mPassCode = arguments!!.getString(ARG_PASSCODE)

            // In input mode the Up arrow is hidden, so the toolbar offers no way back from this
            // screen.
            if (mMode != null && mMode == MODE_INPUT) {

                (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)

                requireView().findViewById<TextView>(R.id.textCaption).text = getString(R.string.msg_input_password)

                requireView().findViewById<TextView>(R.id.textWarning).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textWrong).visibility = View.GONE

                title = getString(R.string.title_input_password)

            } else if (mMode != null && mMode == MODE_SETTING) {

                (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)

                title = getString(R.string.title_input_password)

                setDefaultStateSetting()

            }

            // Only these two modes set a title and tint the navigation icon; any other mode, such
            // as MODE_SETTING_RETRY, leaves the toolbar as it is.
            if (title != null) {
                requireView().findViewById<Toolbar>(R.id.toolbar).title = title
                val ctx = context
                if (ctx != null) {
                    val colorIcon = getColorIcon(ctx)
                    val drawable = requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon
                    drawable?.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)
                }
            }
        }

        requireView().findViewById<EditText>(R.id.editPass1).addTextChangedListener(textWatcher1())
        requireView().findViewById<EditText>(R.id.editPass2).addTextChangedListener(textWatcher2())
        requireView().findViewById<EditText>(R.id.editPass3).addTextChangedListener(textWatcher3())
        requireView().findViewById<EditText>(R.id.editPass4).addTextChangedListener(textWatcher4())

        // The backspace listeners on fields 2 to 4 step focus backwards. A delete key-down clears
        // the previous field, makes it focusable and focused, and makes the current field
        // non-focusable. Returning true consumes the key-down; key-up and other keys fall through
        // with false.
        requireView().findViewById<EditText>(R.id.editPass2).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // If backspace key has been pressed...
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        requireView().findViewById<EditText>(R.id.editPass1).setText("")

                        requireView().findViewById<EditText>(R.id.editPass1).isFocusableInTouchMode = true
                        requireView().findViewById<EditText>(R.id.editPass1).requestFocus()
                        requireView().findViewById<EditText>(R.id.editPass2).isFocusable = false
                        return true
                    }
                }
                return false
            }
        })

        requireView().findViewById<EditText>(R.id.editPass3).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // If backspace key has been pressed...
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        requireView().findViewById<EditText>(R.id.editPass2).setText("")

                        requireView().findViewById<EditText>(R.id.editPass2).isFocusableInTouchMode = true
                        requireView().findViewById<EditText>(R.id.editPass2).requestFocus()
                        requireView().findViewById<EditText>(R.id.editPass3).isFocusable = false
                        return true
                    }
                }
                return false
            }
        })

        requireView().findViewById<EditText>(R.id.editPass4).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // If backspace key has been pressed...
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        requireView().findViewById<EditText>(R.id.editPass3).setText("")

                        requireView().findViewById<EditText>(R.id.editPass3).isFocusableInTouchMode = true
                        requireView().findViewById<EditText>(R.id.editPass3).requestFocus()
                        requireView().findViewById<EditText>(R.id.editPass4).isFocusable = false
                        return true
                    }
                }
                return false
            }
        })

        // The cast assumes the stored theme_setting value is an Int.
        val iThemeSetting = Utils.loadSetting(context, "theme_setting") as Int

        val color = getColorWithAttr(requireContext(), android.R.attr.colorPrimaryDark)
        // Only theme value 12 repaints the passcode fields with the theme's colorPrimaryDark.
        if (iThemeSetting == 12) {
            val llPassCode = requireView().findViewById<LinearLayout>(R.id.ll_passCode)

            // Only EditText children of the row are recoloured; other views in it keep their
            // background.
            for (tmp in llPassCode.children) {
                if (tmp is EditText) {
                    tmp.setBackgroundColor(color)
                }
            }
        }
    }

    /**
     * Inflates the password layout without attaching it, because the fragment manager adds the
     * returned view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_input_password, container, false)
        view.findViewById<EditText>(R.id.editOne).requestFocus()

        return view
    }

    /**
     * Resets the focus chain: field 1 becomes focusable and focused and fields 2 to 4 become
     * non-focusable, which is the state the text watchers expect before the first digit.
     */
    private fun setFirstStateEditText() {
        requireView().findViewById<EditText>(R.id.editPass1).isFocusableInTouchMode = true
        requireView().findViewById<EditText>(R.id.editPass1).requestFocus()
        requireView().findViewById<EditText>(R.id.editPass2).isFocusable = false
        requireView().findViewById<EditText>(R.id.editPass3).isFocusable = false
        requireView().findViewById<EditText>(R.id.editPass4).isFocusable = false
    }

    /**
     * Sets the initial focus state before onActivityCreated attaches the watchers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setFirstStateEditText()

        // The toolbar menu listener consumes every item click without acting on it.
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            item.itemId
            true
        }
    }


    /**
     * Refocuses the first field each time the fragment resumes and schedules the keyboard request.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<EditText>(R.id.editPass1).requestFocus()
        requireView().findViewById<EditText>(R.id.editPass1).postDelayed(mShowSoftInputRunnable, 400L)

    }

    /**
     * Hides the keyboard and clears focus when the fragment stops, but only while its view still
     * exists.
     */
    override fun onStop() {
        super.onStop()

        if (view != null) {
            val activity = activity
            val imm: InputMethodManager? = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm!!.hideSoftInputFromWindow(requireView().windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            requireView().clearFocus()
        }
    }

    /**
     * Throws if the host does not implement the listener, so mListener is set whenever the
     * fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Hides activity menu items that do not apply to this screen. findItem returns null for an id
     * that is not in the menu, which is why the calls are null-checked.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val item = menu.findItem(R.id.action_contact_us)
        item?.setVisible(false)

        val itemSave = menu.findItem(R.id.action_save)
        itemSave?.setVisible(false)

        val itemChangeYear = menu.findItem(R.id.action_change_year)
        itemChangeYear?.setVisible(false)

        val itemChangeLanguage = menu.findItem(R.id.action_change_language)
        itemChangeLanguage?.setVisible(false)

        val itemAdd = menu.findItem(R.id.action_add)
        itemAdd?.setVisible(false)
    }

    /**
     * Up navigation calls MainActivity.backScreen, which requires the host to be a MainActivity;
     * the item is still passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            (activity as MainActivity).backScreen()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Lets a caller replace the listener set in onAttach; onDetach clears it again.
     */
    fun setOnFragmentInteraction(listener: OnFragmentInteractionListener) {
        this.mListener = listener
    }

    /**
     * Host callbacks: onUnlockInteraction follows a correct entry in input mode, and
     * onPasswordCommit receives the confirmed integer passcode in setting mode.
     */
    interface OnFragmentInteractionListener {
        fun onUnlockInteraction()
        fun onPasswordCommit(result: Boolean, passcode: Int)
    }

    companion object {
        private const val ARG_MODE = "mode"
        private const val ARG_PASSCODE = "passcode"

        /**
         * Mode values stored under ARG_MODE and held in mMode.
         */
        val MODE_SETTING = 0
        val MODE_SETTING_RETRY = 1
        val MODE_INPUT = 2
        val MODE_WRONG = 3

        /**
         * Builds a fragment with only a mode, leaving mPassCode null until an entry is made.
         */
        fun newInstance(mode: Int): InputPasswordFragment {
            val fragment = InputPasswordFragment()
            val args = Bundle()
            args.putInt(ARG_MODE, mode)
            fragment.arguments = args
            return fragment
        }

        /**
         * Also stores a passcode string under ARG_PASSCODE, which onActivityCreated reads into
         * mPassCode.
         */
        fun newInstance(mode: Int, passocde: String): InputPasswordFragment {
            val fragment = InputPasswordFragment()
            val args = Bundle()
            args.putInt(ARG_MODE, mode)
            args.putString(ARG_PASSCODE, passocde)
            fragment.arguments = args
            return fragment
        }
    }
}
