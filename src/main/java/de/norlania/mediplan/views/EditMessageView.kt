/*
 * Provides a message input box whose emoji_button works as a send button: it hands a Message or
 * null to the send callback, then clears the field and hides the keyboard. A message connected
 * through setConnectedMessage is sent as an edited copy; otherwise a new message is built from the
 * typed text. Focus changes of the field are passed on to the focus callback.
 */
package de.norlania.mediplan.views

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import de.norlania.f3.de.full.R
import de.norlania.mediplan.models.messaging.Message
import java.util.Date

class EditMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var connectedMessage: Message? = null
    private var focusChangedCallback: ((Boolean) -> Unit)? = null
    private var sendCallback: ((Message?) -> Unit)? = null

    init {
        inflate(context, R.layout.message_edit, this)
        // The hint comes from the messageHint attribute of the XML tag, and recycle frees the
        // TypedArray after this single read.
        context.theme.obtainStyledAttributes(attrs, R.styleable.MessageAttrs, 0, 0).apply {
            findViewById<EditText>(R.id.messageText)!!.hint = getString(R.styleable.MessageAttrs_messageHint)
            recycle()
        }

        findViewById<ImageView>(R.id.emoji_button)!!.setOnClickListener {
            // A new message has no id, the author "Ich" and the current time; it is null when the
            // text is blank, for example only spaces.
            val defaultMessage = if (findViewById<EditText>(R.id.messageText)!!.text.toString().isNotBlank())
                Message(
                    id = null, author = "Ich", content = findViewById<EditText>(R.id.messageText)!!.text.toString(),
                    timestampCreated = Date().time
                )
            else null

            // An edit takes priority even when the text is blank: clearing "Hi" to "" still sends
            // the edited copy with empty content.
            sendCallback?.invoke(
                connectedMessage?.editiert(findViewById<EditText>(R.id.messageText)!!.text.toString()) ?: defaultMessage
            )
            // Resetting empties the field, so the next press starts a new message.
            setConnectedMessage(null)
            hideKeyboard()
        }
        findViewById<EditText>(R.id.messageText)!!.setOnFocusChangeListener { _, hasFocus ->
            focusChangedCallback?.invoke(hasFocus)
        }
        // Touches anywhere on the container are passed to the field, and the field's result is
        // returned.
        findViewById<ConstraintLayout>(R.id.message_container)!!.setOnTouchListener { v, event ->
            findViewById<EditText>(R.id.messageText)!!.onTouchEvent(event)
        }
    }

    /**
     * The text is replaced before the message is stored; null empties the field and ends editing.
     */
    fun setConnectedMessage(message: Message?) {
        findViewById<EditText>(R.id.messageText)!!.setText(message?.content)
        connectedMessage = message
    }

    fun setOnFocusChangedCallback(callback: (Boolean) -> Unit) {
        focusChangedCallback = callback
    }

    fun setSendButtonCallback(callback: (Message?) -> Unit) {
        sendCallback = callback
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
        findViewById<EditText>(R.id.messageText)!!.clearFocus()
    }
}
