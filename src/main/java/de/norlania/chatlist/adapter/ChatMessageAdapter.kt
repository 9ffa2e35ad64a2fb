/*
 * Feeds a RecyclerView chat screen with a sorted list of Item wrappers around ChatNachricht
 * objects, each tagged with one of six view types and bound to a matching view holder. Callers
 * push messages through submitMessages, which merges them by key, rebuilds the per-day date
 * badges, sorts by gesendet, recolours authors and hands the list to ListAdapter's background
 * diffing. Binding decrypts text, author, photo and tourname with the shared firebaseKeys, loads
 * photos through Glide and fills read-receipt lists asynchronously through display-name callbacks.
 * lastReadTime, unreadBoundary and the per-message expanded flags are adapter-wide state, and
 * their setters force a rebind of only the received or only the own rows that depend on them.
 */
package de.norlania.chatlist.adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import de.norlania.core.app.Config
import de.norlania.f3.activities.AppInAppActivity
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.fragments.FirebaseImageFragment
import de.norlania.f3.fragments.ChatRoomFragment
import de.norlania.f3.io.request.callback.Callback
import de.norlania.f3.models.ChatNachricht
import de.norlania.f3.models.cupboard.FirebaseKey
import de.norlania.lib.view.CircularProgressIndicator
import app.android.setVisible
import app.core.AppSettings
import app.core.ChatController
import app.log.Logger
import app.resources.ViewIds
import app.util.DateFormatter
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.Random

/**
 * mid is compared with each message's autor_id to split sent from received rows, roomId only seeds
 * the colour shuffle, and the fragment is held weakly and used only for opening photos and
 * scrolling.
 */
@Suppress("DependencyClass", "TooGenericExceptionThrown")
class ChatMessageAdapter(
    private val context: Context,
    private val mid: String,
    private val fragmentWeakReference: WeakReference<ChatRoomFragment>,
    roomId: String,
    lastReadTime: Long
) : ListAdapter<ChatMessageAdapter.Item, ViewHolder>(ITEM_DIFF) {

    /**
     * The adapter's own copy of the list last passed to submitList; submitMessages and
     * removeWritingDummies rebuild from it and getItemAt indexes it, while binding reads
     * ListAdapter's currentList.
     */
    private var items: List<Item> = emptyList()
    /**
     * Shared key table handed to every decrypt call and to each Item, so view type, text, author,
     * photo and tourname all come from the same keys.
     */
    private val firebaseKeys: LongSparseArray<FirebaseKey> =
        NorlaniaApp.getInstance().core.messageFactory.firebaseKeys
    /**
     * Supplies the readiness check used by sentStatusFor, the Glide thumbnail request and the
     * asynchronous display-name lookup.
     */
    private val firebaseAccess: ChatController = NorlaniaApp.getInstance().core.state
    private val inflater = LayoutInflater.from(context)
    /**
     * Computed once per adapter, so every author colour for this room comes from the same fixed
     * order.
     */
    private val participantColors = participantColorsFor(roomId)
    /**
     * Maps autor_id to a colour; filled by assignAuthorColors, read when binding author names and
     * passed to the reply long-click listener.
     */
    private val authorColors = HashMap<String, Int>()
    /**
     * A missing key counts as collapsed; the map is never cleared here, so a toggled state
     * survives resubmission and rebinding of the same message key.
     */
    private val expandedReadStatus = HashMap<String, Boolean>() // nachricht.key to isExpanded

    /**
     * A received message whose istGelesen(lastReadTime) is false shows its unread indicator.
     */
    private var lastReadTime: Long = lastReadTime
    /**
     * Starts at -1, so while firebaseAccess is not ready every own message with a non-negative
     * erstellt takes the outgoing-icon branch of sentStatusFor until setUnreadBoundary is called.
     */
    private var unreadBoundary: Long = -1

    // Click listeners
    private var longClickListener: ((String?, Int?, String?, String?) -> Unit)? = null
    /**
     * Receives a position in currentList, namely that of the message a tapped reply points to.
     */
    private var itemClickListener: ((Int) -> Unit)? = null

    companion object {
        private const val SENT_MESSAGE = 0
        private const val RECEIVED_MESSAGE = 1
        private const val DATE = 2
        private const val WRITING = 3
        private const val SENT_THUMBS_UP = 4
        private const val RECEIVED_THUMBS_UP = 5

        /**
         * DiffUtil asks areContentsTheSame only for pairs that areItemsTheSame accepted, so a row
         * is left untouched only when both checks pass.
         */
        private val ITEM_DIFF = object : DiffUtil.ItemCallback<Item>() {
            // Same row when the view type matches and contentEquals holds for the two messages.
            override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean {
                return oldItem.viewType == newItem.viewType && oldItem.nachricht.contentEquals(newItem.nachricht)
            }

            // Contents count as unchanged when the view type matches and the message keys are
            // equal.
            override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean {
                return oldItem.viewType == newItem.viewType && oldItem.nachricht.key == newItem.nachricht.key
            }
        }
    }

    // Internal listitem display datatype
    class Item(val nachricht: ChatNachricht, var hasCachedPhoto: Boolean, firebaseKeys: LongSparseArray<FirebaseKey>, mid: String) {

        /**
         * Fixed at construction from the decrypted text; getItemViewType repeats the same decision
         * on currentList instead of reading this field.
         */
        @ViewType
        val viewType: Int
        init {
            // Order matters: badge and writing dummy are checked first, so they never become
            // message types even if their text happens to match.
            viewType = when {
                nachricht.isDateBadge() -> DATE
                nachricht.isWritingDummy() -> WRITING
                else -> {
                    // Sent means the author id equals this adapter's mid; for example autor_id ==
                    // mid with text equal to the literal gives SENT_THUMBS_UP.
                    val isSent = nachricht.autor_id == mid
                    // Only an exact match with the fixed literal qualifies; any other text,
                    // including null, falls through to the plain message types.
                    val isThumbsUp = nachricht.textDecrypted(firebaseKeys) == "\uD83D\uDC4D"
                    when {
                        isSent && isThumbsUp -> SENT_THUMBS_UP
                        isSent -> SENT_MESSAGE
                        isThumbsUp -> RECEIVED_THUMBS_UP
                        else -> RECEIVED_MESSAGE
                    }
                }
            }
        }

        /**
         * Equality covers the message, hasCachedPhoto and viewType; hasCachedPhoto is mutable, so
         * two items equal before a photo load can differ afterwards.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            other as Item
            if (nachricht != other.nachricht) return false
            if (hasCachedPhoto != other.hasCachedPhoto) return false
            if (viewType != other.viewType) return false
            return true
        }

        override fun hashCode(): Int {
            // Uses the same three fields as equals with the usual 31 multiplier, so equal items
            // always give equal hashes.
            return (nachricht.hashCode() * 31 + hasCachedPhoto.hashCode()) * 31 + viewType
        }

        override fun toString(): String {
            return "Item(nachricht=$nachricht, hasCachedPhoto=$hasCachedPhoto, viewType=$viewType)"
        }
    }

    /**
     * Base for the text and photo rows; all shared views are looked up once when the holder is
     * created and reused across rebinds.
     */
    open class MessageViewHolder(view: View) : ViewHolder(view) {
        /**
         * Its width is switched between match and wrap in onBindViewHolder depending on photo and
         * reply, and it carries the reply tap and long-press listeners.
         */
        val messageBubble = view.findViewById<LinearLayout>(R.id.messageBubble)
        val unreadIndicator: View = view.findViewById(ViewIds.unreadIndicator)
        val messageTextView: TextView = view.findViewById(ViewIds.messageTextView)
        val timestampView: TextView = view.findViewById(ViewIds.timestampTextView)

        val originalMessageContainer: View = view.findViewById(R.id.originalMessageContainer)
        val originalMessageAuthor: TextView = view.findViewById(R.id.originalMessageAuthor)
        val originalMessageText: TextView = view.findViewById(R.id.originalMessageText)

        val photoView: ImageView = view.findViewById(ViewIds.chatPhotoView)
        val zoomIcon: ImageView = view.findViewById(ViewIds.zoomPhotoIcon)
        val progressIndicator: CircularProgressIndicator = view.findViewById(ViewIds.progressIndicator)
        /**
         * Holds the hash of the photo ref last loaded into this holder, or of the text for
         * photo-less rows, so a rebind can skip reloading the same photo; 0 until set.
         */
        var photoHash: Int = 0 //remember
        val tournameView: TextView = view.findViewById(ViewIds.tournameTextView)
    }

    // --- Helpers ---
    @IntDef(SENT_MESSAGE, RECEIVED_MESSAGE, DATE, WRITING, SENT_THUMBS_UP, RECEIVED_THUMBS_UP)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ViewType

    /**
     * Lets bindMessageDetails and updateReadIndicator serve both outgoing holder classes, which
     * share no base beyond ViewHolder.
     */
    interface MessageHolder {
        val createdTimeView: TextView
        val readTimeView: TextView
        val readList: ListView
        val readToggle: ImageView
        val readIndicator: View
        val sentStatusIcon: ImageView
    }

    /**
     *  Data class hält die readStatus View Daten
     */
    private data class SentStatus(@DrawableRes val iconResource: Int, val onClickListener: Boolean = false)

    /**
     *  Data class hält die readInfo View Daten
     */
    data class GelesenInfo(val autor: String, val zeit: String)

    /**
     * Custom ArrayAdapter um die GelesenInfo ListView zu befüllen
     */
    @Suppress("ComplexMethod")
    class ReadInfoAdapter(
        context: Context,
        @LayoutRes private val layoutResource: Int,
    ) : ArrayAdapter<GelesenInfo>(context, layoutResource) {
        /**
         * Reuses convertView when given and inflates otherwise; positions come from the
         * ArrayAdapter's own count, so getItem is in range here.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val info = getItem(position)!!
            val view = convertView ?: LayoutInflater.from(context).inflate(layoutResource, parent, false)
            view.findViewById<TextView>(ViewIds.readInfoAuthor).text = info.autor
            view.findViewById<TextView>(ViewIds.readInfoTime).text = info.zeit
            return view
        }
    }

    // --- ViewHolders ---
    private class OutgoingMessageViewHolder(view: View) : MessageViewHolder(view), MessageHolder {
        /**
         * Outgoing rows add the read-receipt views required by MessageHolder on top of the shared
         * message views.
         */
        override val createdTimeView = itemView.findViewById<TextView>(ViewIds.createdTimeTextView)
        override val readTimeView = itemView.findViewById<TextView>(ViewIds.sentTimeTextView)
        override val readList = itemView.findViewById<ListView>(ViewIds.readListView)
        override val readToggle = itemView.findViewById<ImageView>(ViewIds.readToggleIcon)
        override val sentStatusIcon = itemView.findViewById<ImageView>(ViewIds.sentStatusIcon)
        override val readIndicator = itemView.findViewById<View>(ViewIds.readIndicator)
    }

    /**
     * Incoming rows add the author name; their sentStatusIcon exists in the layout but binding
     * always hides it.
     */
    private class IncomingMessageViewHolder(itemView: View) : MessageViewHolder(itemView) {
        // no createdTimeView
        // no readTimeView
        val authorView: TextView = itemView.findViewById(ViewIds.authorTextView)
        val sentStatusIcon = itemView.findViewById<ImageView>(ViewIds.sentStatusIcon)
    }

    /**
     * Single headline view, labelled by onBindViewHolder.
     */
    private class DateHeaderViewHolder(view: View) : ViewHolder(view) {
        val headlineView: TextView = view.findViewById(ViewIds.headline)
    }

    /**
     * Shows the decrypted author of a writing dummy.
     */
    private class WritingViewHolder(view: View) : ViewHolder(view) {
        val textView: TextView = view.findViewById(ViewIds.writingTextView)
    }

    /**
     * Incoming reaction row with author, unread indicator and a status icon that binding hides; it
     * has no text or photo views.
     */
    private class ThumbsUpIncomingViewHolder(view: View) : ViewHolder(view) {
        val unreadIndicator: View = view.findViewById(ViewIds.unreadIndicator)
        val sentStatusIcon = itemView.findViewById<ImageView>(ViewIds.sentStatusIcon)
        val authorView: TextView = view.findViewById(ViewIds.authorTextView)
    }

    /**
     * Implements MessageHolder without extending MessageViewHolder, so it gets read details but no
     * text, photo or reply views.
     */
    private class ThumbsUpOutgoingViewHolder(view: View) : ViewHolder(view), MessageHolder {
        override val createdTimeView = itemView.findViewById<TextView>(ViewIds.createdTimeTextView)
        override val sentStatusIcon = itemView.findViewById<ImageView>(ViewIds.sentStatusIcon)
        override val readTimeView = itemView.findViewById<TextView>(ViewIds.sentTimeTextView)
        override val readList = itemView.findViewById<ListView>(ViewIds.readListView)
        override val readToggle = itemView.findViewById<ImageView>(ViewIds.readToggleIcon)
        override val readIndicator = itemView.findViewById<View>(ViewIds.readIndicator)
    }

    /**
     * Erzeugt für jeden Tag, an dem Nachrichten erstellt wurden, ein dateBadge.
     */
    private fun addDateBadges(baseList: List<Item>): MutableList<Item> {
        // The set removes duplicate days, so each calendar day yields exactly one badge; its
        // iteration order is arbitrary, which is fine because the caller sorts afterwards.
        val dates = HashSet<Long>()
        val dividers = mutableListOf<Item>()
        for (entry in baseList) {
            // Truncates to local midnight in the default time zone; a message at 14:37:12.500 and
            // another at 09:05 on the same day both map to that day's 00:00:00.000 and share one
            // badge.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = entry.nachricht.erstellt
            calendar[Calendar.MILLISECOND] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.HOUR_OF_DAY] = 0
            dates.add(calendar.timeInMillis)
        }
        for (date in dates) {
            // Badges are built with hasCachedPhoto false and the current user id like any other
            // Item.
            dividers.add(Item(ChatNachricht.Factory.dateBadge(date), false, firebaseKeys, getCurrentUserId()))
        }
        return dividers
    }

    /**
     * When firebaseAccess is ready the icon depends only on whether others have read the message;
     * only a read message gets a clickable info icon.
     */
    private fun sentStatusFor(nachricht: ChatNachricht) = when {
        firebaseAccess.isReady() -> {
            when {
                nachricht.istVonAnderenGelesen() -> SentStatus(R.drawable.icon_info, true)
                else -> SentStatus(R.drawable.icon_sent, false)
            }
        }
        // Nachrichten nach der unreadBoundary
        nachricht.erstellt > unreadBoundary -> SentStatus(R.drawable.icon_outgoing, false)
        else -> {
            when {
                // Nachrichten vor der unreadBoundary, gelesen von anderen
                nachricht.istVonAnderenGelesen() -> SentStatus(R.drawable.icon_info, true)
                // Nachrichten vor der unreadBoundary, ungelesen von anderen
                else -> SentStatus(R.drawable.icon_sent, false)
            }
        }
    }

    /**
     * Formats relative to the current time; the remaining arguments are passed to DateFormatter
     * unchanged.
     */
    private fun formatTimeOrDays(timestamp: Long) = DateFormatter.formatTimestamp(
        context,
        timestamp,
        DateFormatter.now(),
        4,
        false
    )

    /**
     * Liefert die Teilnehmerfarben, für jeden Raum fest gemischt
     */
    private fun participantColorsFor(roomId: String): List<Int> {
        // Eight colour resources resolved against the adapter's context.
        val colors = arrayOf(
            ContextCompat.getColor(context, R.color.chat_participant_1),
            ContextCompat.getColor(context, R.color.chat_participant_2),
            ContextCompat.getColor(context, R.color.chat_participant_3),
            ContextCompat.getColor(context, R.color.chat_participant_4),
            ContextCompat.getColor(context, R.color.chat_participant_5),
            ContextCompat.getColor(context, R.color.chat_participant_6),
            ContextCompat.getColor(context, R.color.chat_participant_7),
            ContextCompat.getColor(context, R.color.chat_participant_8)
        ).toList()
        // java.util.Random with a fixed seed yields a fixed sequence, so the same roomId string
        // always produces the same colour order.
        return colors.shuffled(Random(roomId.hashCode().toLong()))
    }

    /**
     * Loads the photo of the current item into the holder's photo view
     */
    private fun loadPhoto(holder: MessageViewHolder, f: Item, fotoRef: String, text: String?, autor: String?, gesendet: String) {
        // The views are captured here because the Glide listener fires later, after the request
        // completes.
        val imageView = holder.photoView
        val progressIndicator = holder.progressIndicator

        // Both callbacks return false, which leaves Glide's default handling in place, so on
        // success Glide itself sets the bitmap into the view.
        val thumbnailRequestListener = object : RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                // On failure the photo is hidden and the spinner paused; hasCachedPhoto stays
                // false, so the next bind tries again.
                imageView.setVisible(false)
                progressIndicator.pause()
                Logger.getLogger().info(14, "ChatMessageAdapter.onLoadFailed", e?.message)
                return false
            }

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // Mark the photo of the current item as cached
                f.hasCachedPhoto = true
                bindPhotoAfterLoad(holder, text, autor, gesendet, fotoRef)
                // Recorded after the load so the next bind of this holder with the same ref and a
                // cached Item skips the request entirely.
                holder.photoHash = fotoRef.hashCode()
                return false
            }
        }

        Logger.getLogger().trace(14, "ChatMessageAdapter.getView", "lade Foto: ${f.nachricht.foto_ref}")
        // The spinner starts before the request; into(imageView) replaces any earlier Glide
        // request on this view.
        progressIndicator.showLoading()
        firebaseAccess.loadThumbnail(context, fotoRef)
            .apply(RequestOptions.centerCropTransform())
            .listener(thumbnailRequestListener)
            .transition(BitmapTransitionOptions.withCrossFade())
            .into(imageView)
    }

    /**
     * Rebuilds the read-receipt list on every bind with a fresh ReadInfoAdapter, so rows from a
     * recycled holder never carry over.
     */
    private fun bindMessageDetails(holder: MessageHolder, nachricht: ChatNachricht, position: Int) {
        // createdTimeView shows erstellt, and readTimeView shows gesendet.
        holder.createdTimeView.text = formatTimeOrDays(nachricht.erstellt)
        holder.readTimeView.text = formatTimeOrDays(nachricht.gesendet)

        val adapter = ReadInfoAdapter(context, R.layout.list_item_sendestatus_user)
        holder.readList.adapter = adapter

        // gelesen maps reader ids to read timestamps; the author's own entry is skipped so only
        // other readers are listed.
        nachricht.gelesen.forEach { (autor, gelesen) ->
            if (autor == nachricht.autor_id) return@forEach

            // Each name arrives asynchronously, so rows are appended one by one in callback order
            // rather than in map order.
            firebaseAccess.getDisplayName(object : Callback<String> {
                override fun onError(message: String) {
                    Logger.getLogger().warn(
                        4,
                        "ChatMessageAdapter.getView", "queryUserName.onError: $message."
                    )
                }
                // Each success adds one row and recomputes the list height so all rows so far are
                // shown; a failure only logs and adds nothing.
                override fun onSuccess(result: String) {
                    adapter.add(GelesenInfo(result, formatTimeOrDays(gelesen)))
                    adjustListHeight(holder.readList)
                }
            }, autor)
        }

        // NB: Same listener used for both the sent status icon and the read toggle buttons
        val clickListener = View.OnClickListener {
            toggleReadStatus(holder, nachricht, position)
        }
        // The toggle always gets the listener, whatever the sent status.
        holder.readToggle.setOnClickListener(clickListener)

        // The icon is chosen by sentStatusFor, which also decides whether tapping it expands the
        // read details.
        val sentStatus = sentStatusFor(nachricht)
        holder.sentStatusIcon.setImageResource(sentStatus.iconResource)
        if (sentStatus.onClickListener) {
            holder.sentStatusIcon.setOnClickListener(clickListener)
        } else {
            // An empty listener replaces any listener left from a recycled holder, so the icon
            // does nothing on tap.
            holder.sentStatusIcon.setOnClickListener { }
        }

        // Refresh the read indicator
        updateReadIndicator(holder, nachricht, position)
    }

    /**
     * A message never toggled counts as false, so its first tap stores true and shows the
     * indicator.
     */
    private fun toggleReadStatus(holder: MessageHolder, nachricht: ChatNachricht, position: Int) {
        Logger.getLogger().debug(7, "ChatMessageAdapter.toggleGelesenStatus", "<<called>>")
        expandedReadStatus[nachricht.key] = !isMarkedRead(nachricht)
        updateReadIndicator(holder, nachricht, position)
    }

    /**
     * Reads the adapter's own list, which can be ahead of currentList while a diff is still
     * running.
     */
    fun getItemAt(position: Int): Item = items[position]

    /**
     * Returns the listener that incoming long-presses invoke with author, colour, text and key.
     */
    fun getReplyListener() = longClickListener

    fun getItemClickListener() = itemClickListener

    fun getLastReadTime() = lastReadTime

    /**
     * The id compared with autor_id to tell sent from received messages.
     */
    fun getCurrentUserId() = mid

    /**
     * Adds or updates a single message in the list.
     */
    fun submitMessage(nachricht: ChatNachricht) = submitMessages(listOf(nachricht))

    /**
     * Adds or updates the given messages, recreates the date badges, sorts the list,
     * assigns participant colors to each author and submits the new list.
     */
    fun submitMessages(nachrichten: List<ChatNachricht>) {
        // Works on a copy so items only changes in one assignment after merging.
        var mutableList = items.toMutableList()

        // Linear search per incoming message; if the batch holds one key twice, the second finds
        // the first's appended item and replaces it.
        for (f: ChatNachricht in nachrichten) {
            var index = -1

            // Iterate through the existing list to find an item with the same key
            for ((itemIndex, item) in mutableList.withIndex()) {
                if (item.nachricht.key == f.key) {
                    index = itemIndex
                    break
                }
            }

            // A replaced message gets a new Item with hasCachedPhoto false, so a resubmitted photo
            // message loads again with its spinner.
            val item = Item(f, false, firebaseKeys, getCurrentUserId())

            if (index != -1) {
                mutableList[index] = item
            } else {
                mutableList.add(item)
            }
        }

        // Entferne alle existierenden dateBadges
        mutableList.removeAll { it.nachricht.isDateBadge() }

        // Anschließend erzeuge alle dateBadges neu und füge ihnen zur Liste hinzu,
        // mit sortedWith sortieren wir sie anschliessend in die richtige Reihenfolge
        mutableList.addAll(addDateBadges(mutableList))

        // sortedWith is stable, so items with equal gesendet keep their merge order.
        items = mutableList.sortedWith(compareBy { it.nachricht.gesendet })
        // Colours are assigned before submitList, so they are ready when the diff triggers binds.
        assignAuthorColors()
        // ListAdapter diffs in the background, so currentList reflects this list only after the
        // diff is applied.
        submitList(items)
    }

    /**
     * Returns only the actual chat messages
     */
    fun getChatMessages(): List<Item> = items.filter { entry -> entry.nachricht.isChatNachricht() }

    /**
     * Remove all WRITING type messages from our list
     */
    fun removeWritingDummies() {
        // Only dummies are removed, so the date badges need no rebuilding.
        var mutableList = items.toMutableList()

        mutableList.removeAll() { it.nachricht.isWritingDummy() }

        items = mutableList.sortedWith(compareBy { it.nachricht.gesendet })
        assignAuthorColors()
        submitList(items)

    }

    /**
     * A key with no entry counts as not expanded.
     */
    private fun isMarkedRead(nachricht: ChatNachricht) = expandedReadStatus[nachricht.key] ?: false

    /**
     * The listener receives the currentList index of a reply's original message.
     */
    fun setItemClickListener(listener: ((Int) -> Unit)?) {
        itemClickListener = listener
    }

    /**
     * Updates the last seen unread boundary and triggers redraw of all messages belonging to self.
     */
    fun setUnreadBoundary(boundary: Long) {
        // Only own rows are rebound, since only they show the sent-status icon that depends on the
        // boundary.
        unreadBoundary = boundary
        notifyOwnItems()
        assignAuthorColors()
    }

    /**
     * Recomputed from currentList with a fresh decryption on each call; it must agree with
     * Item.init and onCreateViewHolder, or the casts in onBindViewHolder would fail.
     */
    override fun getItemViewType(position: Int): Int {
        val nachricht = currentList[position].nachricht
        val text = nachricht.textDecrypted(firebaseKeys)
        return when {
            nachricht.isDateBadge() -> DATE
            nachricht.isWritingDummy() -> WRITING
            else -> {
                val isSent = nachricht.autor_id == mid
                val isThumbsUp = text == "\uD83D\uDC4D"
                when {
                    isSent && isThumbsUp -> SENT_THUMBS_UP
                    isSent -> SENT_MESSAGE
                    isThumbsUp -> RECEIVED_THUMBS_UP
                    else -> RECEIVED_MESSAGE
                }
            }
        }
    }

    /**
     * Sets the last read timestamp used for the unread indicators and
     * redraws the received messages.
     *
     * @param timestamp Last time logged in user actually read the messages
     */
    fun setLastReadTime(timestamp: Long) {
        // Only received rows are rebound, since only they show the unread indicator that depends
        // on this time.
        lastReadTime = timestamp
        notifyIncomingItems()
        assignAuthorColors()
    }

    /**
     * Invoked on long-press of incoming text messages when the feature flag is on.
     */
    fun setReplyListener(listener: ((String?, Int?, String?, String?) -> Unit)?) {
        longClickListener = listener
    }

    @Suppress("MagicNumber")
    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        // Switches on the holder's own view type, which matches the class onCreateViewHolder
        // created, so each cast below holds.
        when (holder.itemViewType) {
            DATE -> {
                val f = getItem(i) ?: return
                with(holder as DateHeaderViewHolder) {
                    headlineView.setVisible(true)
                    // Only label the badge if another item follows it
                    if ((i + 1) in 0 until itemCount) {
                        headlineView.text = DateFormatter.formatDate(context, f.nachricht.erstellt, DateFormatter.now(), 4, false, true)
                    }
                }
            }
            SENT_MESSAGE, RECEIVED_MESSAGE -> {
                val f = getItem(i) ?: return
                with(holder as MessageViewHolder) {
                    val nachricht = f.nachricht
                    val text = nachricht.textDecrypted(firebaseKeys)
                    val replyToMessageId = nachricht.reply_to
                    val replyToMessage = if (replyToMessageId != null) {
                        // Looked up by key in currentList; stays null when the original message is
                        // not in the list, and the reply box is then hidden.
                        currentList.find { it.nachricht.key == replyToMessageId }
                    } else {
                        null
                    }
                    val tourname = nachricht.tournameDecrypted(firebaseKeys)
                    // Pattern from a string resource in the default locale; this string is also
                    // handed to loadPhoto as gesendet for the image screen.
                    val timestamp = SimpleDateFormat(context.getString(R.string.chat_zeit_format_heute), Locale.getDefault()).format(nachricht.erstellt)
                    val foto = nachricht.fotoDecrypted(firebaseKeys)
                    val autor = nachricht.authorDecrypted(firebaseKeys)

                    // Nachrichtentext
                    messageTextView.text = text

                    // Zeitstempel
                    timestampView.text = timestamp

                    // Tournametext
                    if (tourname.isNullOrBlank()) {
                        // A blank or null tourname hides the line entirely.
                        tournameView.setVisible(false)
                    } else {
                        tournameView.text = context.getString(R.string.chat_tour_name_bullet, tourname)
                        tournameView.setVisible(true)
                    }

                    // Show or hide the original message if replying a response
                    originalMessageContainer.setVisible(replyToMessage != null)
                    // Cleared first because holders are recycled; it is re-added only for replies
                    // when the feature flag is on.
                    messageBubble.setOnClickListener(null)
                    if (replyToMessage != null) {
                        originalMessageAuthor.text = replyToMessage.nachricht.authorDecrypted(firebaseKeys)
                        originalMessageText.text = replyToMessage.nachricht.textDecrypted(firebaseKeys)
                        if (Config.getBooleanWithDefault(AppSettings.messenger2021Features)) {
                            messageBubble.setOnClickListener {
                                // The index is taken at tap time, so it tracks where the original
                                // sits in the list then.
                                itemClickListener?.invoke(currentList.indexOf(replyToMessage))
                            }
                        }
                    }

                    // Ungelesene Nachricht Indikator (allein eingehende)
                    unreadIndicator.let { indicator ->
                        when (holder.itemViewType) {
                            // Own messages never show the unread indicator but get the
                            // read-receipt details.
                            SENT_MESSAGE -> {
                                // Valid because onCreateViewHolder creates
                                // OutgoingMessageViewHolder for SENT_MESSAGE.
                                val outgoingHolder = holder as OutgoingMessageViewHolder
                                outgoingHolder.unreadIndicator.setVisible(false)
                                bindMessageDetails(holder, nachricht, i)
                            }
                            RECEIVED_MESSAGE -> {
                                (holder as IncomingMessageViewHolder).let { inHolder ->
                                    inHolder.messageBubble.setOnLongClickListener(null)
                                    // Replies by long-press are offered only for messages without
                                    // a photo; the colour may be null if the author has none yet,
                                    // and returning true consumes the press.
                                    if (foto == null && Config.getBooleanWithDefault(AppSettings.messenger2021Features)) {
                                        inHolder.messageBubble.setOnLongClickListener {
                                            val color = authorColors[nachricht.autor_id]
                                            longClickListener?.invoke(autor, color, text, nachricht.key)
                                            true
                                        }
                                    }
                                    // Sendestatus Bild
                                    inHolder.sentStatusIcon.setVisible(false)
                                    inHolder.authorView.text = autor
                                    // Shown exactly when istGelesen(lastReadTime) is false.
                                    indicator.setVisible(!nachricht.istGelesen(lastReadTime))
                                    authorColors[nachricht.autor_id]?.let { color -> inHolder.authorView.setTextColor(color) }
                                }
                            }
                            else -> { }
                        }
                    }

                    // Bildanhang
                    photoView.setVisible(foto != null)
                    if (foto != null) {
                        // Reloads unless the Item is cached and this holder last showed the same
                        // ref; a hash of 0 always reloads because 0 is also photoHash's unset and
                        // photo-less value.
                        if (!f.hasCachedPhoto || photoHash != foto.hashCode() || foto.hashCode() == 0) {
                            messageBubble?.layoutParams?.width = LinearLayout.LayoutParams.MATCH_PARENT
                            // A cached photo shown in a different holder reloads without the
                            // spinner.
                            if (!f.hasCachedPhoto) {
                                messageTextView.setVisible(text != null && text.isNotBlank())
                                progressIndicator.setVisible(true)
                                progressIndicator.showLoading()
                            }
                            loadPhoto(this, f, foto, text, autor, timestamp)
                        }
                    } else {
                        // Without a photo the bubble wraps its text, except with a reply box,
                        // which takes the full width.
                        messageBubble?.layoutParams?.width = when (replyToMessage) {
                            null -> LinearLayout.LayoutParams.WRAP_CONTENT
                            else -> LinearLayout.LayoutParams.MATCH_PARENT
                        }
                        // Cancels any pending Glide request on this recycled view so an earlier
                        // photo cannot land on a text-only row.
                        Glide.with(context).clear(photoView)
                        photoView.setImageResource(android.R.color.transparent)
                        zoomIcon.setVisible(false)
                        messageTextView.setVisible(true)
                        // Lets a later photo bind tell that this holder last showed text, not that
                        // photo.
                        photoHash = text?.hashCode() ?: 0
                    }
                }
            }
            // A writing dummy shows only its decrypted author.
            WRITING -> {
                val f = getItem(i) ?: return
                with (holder as WritingViewHolder) {
                    val nachricht = f.nachricht
                    textView.text = nachricht.authorDecrypted(firebaseKeys)
                }
            }
            // An outgoing reaction shows only times, read list and sent status.
            SENT_THUMBS_UP -> {
                val f = getItem(i) ?: return
                with (holder as ThumbsUpOutgoingViewHolder) {
                    bindMessageDetails(this, f.nachricht, i)
                }
            }
            // Mirrors the received-message author, unread and colour handling, without text or
            // photo.
            RECEIVED_THUMBS_UP -> {
                val f = getItem(i) ?: return
                with (holder as ThumbsUpIncomingViewHolder) {
                    val nachricht = f.nachricht
                    val autor = nachricht.authorDecrypted(firebaseKeys)

                    sentStatusIcon.setVisible(false)
                    authorView.text = autor

                    unreadIndicator.setVisible(!nachricht.istGelesen(lastReadTime))

                    // Autornamen Farbe
                    authorColors[nachricht.autor_id]?.let { color -> authorView.setTextColor(color) }
                }
            }
            else -> return
        }
    }

    override
    /**
     * Each view type maps to its own layout and holder class; any other value throws, so
     * getItemViewType must return only these six.
     */
    fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            SENT_MESSAGE -> {
                val view = inflater.inflate(R.layout.list_item_chat_message_outgoing, viewGroup, false)
                OutgoingMessageViewHolder(view)
            }
            RECEIVED_MESSAGE -> {
                val view = inflater.inflate(R.layout.list_item_chat_message_incoming, viewGroup, false)
                IncomingMessageViewHolder(view)
            }
            DATE -> {
                val view = inflater.inflate(R.layout.list_item_chat_date_headline, viewGroup, false)
                DateHeaderViewHolder(view)
            }
            WRITING -> {
                val view = inflater.inflate(R.layout.list_item_chat_message_writing, viewGroup, false)
                WritingViewHolder(view)
            }
            SENT_THUMBS_UP ->  {
                val view = inflater.inflate(R.layout.list_item_chat_thumbs_up_outgoing, viewGroup, false)
                ThumbsUpOutgoingViewHolder(view)
            }
            RECEIVED_THUMBS_UP -> {
                val view = inflater.inflate(R.layout.list_item_chat_thumbs_up_incoming, viewGroup, false)
                ThumbsUpIncomingViewHolder(view)
            }
            else -> throw IllegalArgumentException("ViewType must be SENT_MESSAGE, SENT_THUMBS_UP, RECEIVED_MESSAGE, RECEIVED_THUMBS_UP, WRITING or DATE")
        }
    }

    /**
     * Sets the list view height to the summed height of all its rows
     */
    @Suppress("MagicNumber")
    private fun adjustListHeight(listView: ListView) {
        // Called only after a row was added, so the count is at least 1 there.
        val adapter = listView.adapter ?: return

        val cellCount = adapter.count
        var totalHeight = 0
        for (i in 0 until cellCount) {
            val listItem = adapter.getView(i, null, listView)
            // measure(0, 0) passes unspecified measure specs, so each row reports its natural
            // height.
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
        }
        val params = listView.layoutParams
        // Sums the row heights plus the dividers between them; three rows of 40 px with a 2 px
        // divider give 120 + 2 * 2 = 124.
        params.height = totalHeight + listView.dividerHeight * (adapter.count - 1)
        listView.layoutParams = params
        listView.requestLayout()
    }

    /**
     * Runs from Glide's success callback and switches the row from loading to loaded state.
     */
    private fun bindPhotoAfterLoad(holder: MessageViewHolder, message: String?, autor: String?, gesendet: String, foto: String) {
        val imageView = holder.photoView
        val progressIndicator = holder.progressIndicator

        progressIndicator.setVisible(false)
        holder.zoomIcon.setVisible(true)
        // Text is shown alongside the photo only when it is non-blank.
        holder.messageTextView.setVisible(message != null && message.isNotBlank())

        // Opens the full image inside AppInAppActivity, passing an empty author if none; nothing
        // happens once the fragment is gone.
        imageView.setOnClickListener {
            val fragment = fragmentWeakReference.get()
            if (fragment != null) {
                val nextCall = FirebaseImageFragment.factory.newInstance(autor ?: "", gesendet, foto)
                fragment.startActivity(AppInAppActivity.launcher.createIntent(fragment.requireContext(), nextCall))
                fragment.activity?.overridePendingTransition(R.anim.app_in_app, R.anim.pop_into_background)
            }
        }
    }

    /**
     * Update our incoming or outgoing read indicator status display
     */
    private fun updateReadIndicator(holder: MessageHolder, nachricht: ChatNachricht, position: Int?) {
        // An expanded row shows its read details and scrolls the fragment to that row; a collapsed
        // one hides them.
        val isRead = isMarkedRead(nachricht)
        holder.readIndicator.let {
            if (isRead) {
                it.setVisible(true)
                fragmentWeakReference.get()?.let { f ->
                    if (position != null) {
                        f.scrollToPosition(position)
                    }
                }
            } else {
                it.setVisible(false)
            }
        }
    }

    /**
     * Update assigned user colors
     */
    private fun assignAuthorColors() {
        // Collects every distinct autor_id, including those on badges and dummies, then colours
        // them by HashSet iteration order rather than first appearance.
        val keys = HashSet<String>()
        for (item in items) {
            keys.add(item.nachricht.autor_id)
        }
        // Cycles through the eight colours: with ten authors, the ninth and tenth reuse the first
        // two colours; ids no longer in the list keep their old entry.
        keys.forEachIndexed { index, key ->
            authorColors[key] = participantColors[index % participantColors.size]
        }
    }

    /**
     * Force redraw of the messages from others
     */
    private fun notifyIncomingItems() {
        // Compares the stored viewType of each currentList item and rebinds only received text and
        // reaction rows.
        val oldList = currentList
        oldList.forEachIndexed { i, f ->
            when (f.viewType) {
                RECEIVED_MESSAGE, RECEIVED_THUMBS_UP -> notifyItemChanged(i)
            }
        }
    }

    /**
     * Force redraw of our own messages
     */
    private fun notifyOwnItems() {
        // Rebinds only sent text and reaction rows, whose sent-status icon depends on
        // unreadBoundary.
        currentList.forEachIndexed { i, f ->
            when (f.viewType) {
                SENT_MESSAGE, SENT_THUMBS_UP -> notifyItemChanged(i)
            }
        }
    }
}
