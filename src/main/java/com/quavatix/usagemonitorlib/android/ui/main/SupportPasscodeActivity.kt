/*
 * Guards the support data screen with a four-digit passcode, typed one character per field. Each
 * field's PasscodeTextWatcher moves focus to the next field once it holds one character. The last
 * field's watcher compares the joined entry with the stored "supportPasscode" setting. A match
 * opens SupportDataActivity and finishes this screen. A mismatch shows the error text, clears
 * every field and focuses the first. ClearOnFocusListener empties a field whenever it gains focus,
 * so going back to a field starts its character over.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.SupportPasscodeActivityBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class SupportPasscodeActivity : BaseActionBarActivity() {
    private lateinit var binding: SupportPasscodeActivityBinding

    private fun openSupportData() {
        val intent = Intent(this, SupportDataActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Joins the four field texts in order and compares the result with the stored value. For
     * example, "1", "2", "3", "4" become "1234".
     */
    private fun isPasscodeValid(): Boolean {
        val digit1EditText = binding.SupportPasscodeEditText1.editText
        val digit2EditText = binding.SupportPasscodeEditText2.editText
        val digit3EditText = binding.SupportPasscodeEditText3.editText
        val digit4EditText = binding.SupportPasscodeEditText4.editText

        val entry = "${digit1EditText.text}${digit2EditText.text}${digit3EditText.text}${digit4EditText.text}"

        val passcode = PassiveSettings.getString("supportPasscode")
        return (entry == passcode)
    }

    /**
     * The error text is hidden again five seconds later by a posted callback. Each failure posts
     * its own callback, so an earlier one can hide the text before a later failure's five seconds
     * are up.
     */
    private fun showIncorrectPasscode() {
        val errorTextView = binding.SupportPasscodeErrorText
        errorTextView.visibility = View.VISIBLE

        Handler().postDelayed({
            hideIncorrectPasscode()
        }, 5000)

        val digit1EditText = binding.SupportPasscodeEditText1.editText
        val digit2EditText = binding.SupportPasscodeEditText2.editText
        val digit3EditText = binding.SupportPasscodeEditText3.editText
        val digit4EditText = binding.SupportPasscodeEditText4.editText

        // Clearing a field runs its watcher, but with length 0 the watcher does nothing, so no
        // check runs here.
        digit1EditText.setText("")
        digit2EditText.setText("")
        digit3EditText.setText("")
        digit4EditText.setText("")

        // Focusing the first field also runs ClearOnFocusListener, which clears it again.
        digit1EditText.requestFocus()
    }

    private fun hideIncorrectPasscode() {
        val errorTextView = binding.SupportPasscodeErrorText
        errorTextView.visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SupportPasscodeActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.topAppBarInclude.topAppBar)

        title = StringResolver.get(R.string.title_support_passcode)

        val supportPasscodeBodyText = binding.SupportPasscodeBodyText
        supportPasscodeBodyText.text = StringResolver.get(R.string.support_passcode_body)

        val supportPasscodeErrorText = binding.SupportPasscodeErrorText
        supportPasscodeErrorText.text = StringResolver.get(R.string.incorrect_passcode)

        val digit1EditText = binding.SupportPasscodeEditText1.editText
        val digit2EditText = binding.SupportPasscodeEditText2.editText
        val digit3EditText = binding.SupportPasscodeEditText3.editText
        val digit4EditText = binding.SupportPasscodeEditText4.editText

        digit1EditText.addTextChangedListener(PasscodeTextWatcher(digit1EditText,digit2EditText))
        digit2EditText.addTextChangedListener(PasscodeTextWatcher(digit2EditText,digit3EditText))
        digit3EditText.addTextChangedListener(PasscodeTextWatcher(digit3EditText,digit4EditText))
        digit4EditText.addTextChangedListener(PasscodeTextWatcher(digit4EditText,null))

        digit1EditText.onFocusChangeListener = ClearOnFocusListener()
        digit2EditText.onFocusChangeListener = ClearOnFocusListener()
        digit3EditText.onFocusChangeListener = ClearOnFocusListener()
        digit4EditText.onFocusChangeListener = ClearOnFocusListener()

        digit1EditText.requestFocus()
    }

    /**
     * Clearing on focus means a new character replaces the old one rather than making the text
     * longer than one.
     */
    private inner class ClearOnFocusListener : View.OnFocusChangeListener
    {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                val editText = view as EditText
                editText.setText("")
            }
        }
    }

    private inner class PasscodeTextWatcher(private val sourceEdit:EditText, private val nextField:EditText?) : TextWatcher
    {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // Acts only when the field holds exactly one character. Empty text from clearing is
            // ignored, and so is longer text.
            if (sourceEdit.text.length == 1)
            {
                // The last digit completes the entry, so the passcode is checked
                if(nextField == null){

                    val isPasscodeCorrect = isPasscodeValid()
                    if(isPasscodeCorrect){
                        openSupportData()
                    }
                    else{
                        showIncorrectPasscode()
                    }
                }
                else{
                    // Moving focus fires the next field's ClearOnFocusListener, so that field
                    // starts empty.
                    nextField.requestFocus()
                }
            }
        }
    }
}
