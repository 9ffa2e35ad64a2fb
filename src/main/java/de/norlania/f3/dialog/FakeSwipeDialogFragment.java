package de.norlania.f3.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import de.norlania.f3.de.full.R;

/**
 * Shows the actions to a specific task.
 */
public class FakeSwipeDialogFragment extends DialogFragment {

    @BindView(R.id.task_edit_action)
    protected TextView m_editActionLabel;
    @BindView(R.id.task_edit_action_nodelete)
    protected TextView m_editActionNoDeleteLabel;
    @BindView(R.id.task_done_action_nodelete)
    TextView m_doneActionNoDeleteLabel;
    @BindView(R.id.task_insert_action)
    TextView m_taskInsertAction;
    @BindView(R.id.action_layout)
    protected View m_actionLayout;
    @BindView(R.id.insert_layout)
    protected View m_insertLayout;
    @BindView(R.id.action_nodelete_layout)
    protected View m_actionNoDeleteLayout;
    /**
     * String resource id for the edit label; 0 when no factory stored one, as in both reinsert
     * factories.
     */
    private int editTextResId;
    protected Listener listener;
    /**
     * Literal label text, not a resource id despite the key name; null unless a factory stored it.
     */
    private String doneText;
    /**
     * Vertical offset of the dialog window, applied in onCreateDialog.
     */
    protected int posY;
    protected ActionType actionType;

    /**
     * Layout variant chosen by the factory methods. The codes are stored in the argument bundle,
     * so each must stay unique and unchanged; fromCode rejects any other value.
     */
    private enum ActionType {
        ACTION(0), ACTION_NODELETE(1), REINSERT(2);

        private final int code;

        ActionType(int code) {
            this.code = code;
        }

        public static ActionType fromCode(int code) {
            for (ActionType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            // Thrown for a stored code that matches no constant, e.g. 3.
            throw new IllegalArgumentException("Invalid FakeSwipeDialogTyp: " + code);
        }
    }

    /**
     * Listener interface.
     */
    public interface Listener {
        /**
         * is called when the dialog is cancelled
         */
        void cancelled();

        /**
         * is called when the done button is pressed
         */
        void done();

        /**
         * is called when the insert button is pressed
         */
        void insert();

        /**
         * is called when the remove button is pressed
         */
        void remove();

        /**
         * is called when the edit button is pressed
         */
        void edit();
    }

    /**
     * create and return a action instance
     *
     * @param posY             of the view
     * @param editTextResId    edit Text resource Id
     * @return a {@link FakeSwipeDialogFragment} instance
     */
    public static FakeSwipeDialogFragment newAction(int posY, int editTextResId) {
        FakeSwipeDialogFragment fragment = new FakeSwipeDialogFragment();
        Bundle args = new Bundle();

        // These keys must match the ones read back when the fragment is created.
        args.putInt("pos_y", posY);
        args.putInt(
                "ARG_ACTION_TYPE",
                ActionType.ACTION.code);
        args.putInt("EDIT_TEXT_RESOURCE_IDE", editTextResId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * create and return a action nodelete instance
     *
     * @param posY             of the view
     * @param doneTextResId    text of the done action
     * @param editTextResId    edit Text resource Id
     * @return a {@link FakeSwipeDialogFragment} instance
     */
    public static FakeSwipeDialogFragment newActionNoDelete(int posY, String doneTextResId,
                                                            int editTextResId) {
        FakeSwipeDialogFragment fragment = new FakeSwipeDialogFragment();
        Bundle args = new Bundle();

        args.putInt("pos_y", posY);
        args.putInt(
                "ARG_ACTION_TYPE",
                ActionType.ACTION_NODELETE.code);
        // The done label is passed as text and stored with putString, so it is read back with
        // getString.
        args.putString("DONE_TEXT_RESOURCE_IDE", doneTextResId);
        args.putInt("EDIT_TEXT_RESOURCE_IDE", editTextResId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * create and return a reinsert instance
     *
     * @param posY of the view
     * @return a {@link FakeSwipeDialogFragment} instance
     */
    public static FakeSwipeDialogFragment newReinsert(int posY) {
        FakeSwipeDialogFragment fragment = new FakeSwipeDialogFragment();
        Bundle args = new Bundle();

        args.putInt("pos_y", posY);
        args.putInt(
                "ARG_ACTION_TYPE",
                ActionType.REINSERT.code);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * create and return a reinsert instance
     *
     * @param posY of the view
     * @return a {@link FakeSwipeDialogFragment} instance
     */
    public static FakeSwipeDialogFragment newReinsertWithText(int posY,
                                                              String doneTextResId) {
        FakeSwipeDialogFragment fragment = new FakeSwipeDialogFragment();
        Bundle args = new Bundle();

        args.putInt("pos_y", posY);
        args.putInt(
                "ARG_ACTION_TYPE",
                ActionType.REINSERT.code);
        args.putString("DONE_TEXT_RESOURCE_IDE", doneTextResId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * set listener
     *
     * @param listener a listener instance
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME,
                R.style.FakeSwipeDialog);
        setCancelable(true);

        // Without arguments actionType stays null and onViewCreated leaves the inflated layout as
        // it is.
        if (getArguments() != null) {
            posY = getArguments().getInt("pos_y");
            // A missing type key reads as 0 and maps to ACTION.
            actionType = ActionType
                    .fromCode(getArguments().getInt("ARG_ACTION_TYPE"));
            doneText = getArguments().getString("DONE_TEXT_RESOURCE_IDE");
            editTextResId = getArguments().getInt("EDIT_TEXT_RESOURCE_IDE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_fake_swipe,
                container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dims the background behind the dialog.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The resource holds a percentage; e.g. 60 gives a dim amount of 0.6.
        params.dimAmount = getResources().getInteger(R.integer.dim_amount) / 100f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (actionType == null) {
            return;
        }
        // Exactly one of the three layouts is left visible for each type.
        switch (actionType) {
            case ACTION:
                m_actionLayout.setVisibility(View.VISIBLE);
                m_actionNoDeleteLayout.setVisibility(View.GONE);
                m_insertLayout.setVisibility(View.GONE);

                // The label views are bound optionally, so they can be null in a layout without
                // them.
                if (m_editActionLabel != null) {
                    m_editActionLabel.setText(editTextResId);
                }
                break;
            case REINSERT:
                m_actionLayout.setVisibility(View.GONE);
                m_actionNoDeleteLayout.setVisibility(View.GONE);
                m_insertLayout.setVisibility(View.VISIBLE);

                // Without text from newReinsertWithText the insert label keeps its inflated text.
                if (m_taskInsertAction != null && doneText != null) {
                    m_taskInsertAction.setText(doneText);
                }
                break;
            case ACTION_NODELETE:
                m_actionLayout.setVisibility(View.GONE);
                m_actionNoDeleteLayout.setVisibility(View.VISIBLE);
                m_insertLayout.setVisibility(View.GONE);

                if (m_editActionNoDeleteLabel != null) {
                    m_editActionNoDeleteLabel.setText(editTextResId);
                }
                if (m_doneActionNoDeleteLabel != null) {
                    m_doneActionNoDeleteLabel.setText(doneText);
                }
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is held only in a field and not saved with the arguments, so it can be
        // null, e.g. after the fragment is recreated. It is notified before the base class handles
        // the cancel.
        if (listener != null) {
            listener.cancelled();
        }
        super.onCancel(dialog);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside cancels the dialog, which reaches onCancel and the listener's
        // cancelled().
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wmlp = dialog.getWindow()
                .getAttributes();

        // set width and height for the dialog
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width and one list row high, so the dialog covers the row at posY.
        wmlp.height = getResources().getDimensionPixelSize(
                R.dimen.default_list_item_height);

        // align the dialog near the y position
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner. LEFT rather than
        // START keeps x absolute in right-to-left layouts, hence the suppressed lint warning.
        wmlp.x = 0;
        wmlp.y = posY;

        dialog.getWindow().setAttributes(wmlp);
        return dialog;
    }

    /**
     * is called when the edit button is pressed
     */
    @OnClick
    @Optional
    protected void onEditActionClicked() {
        // The listener runs before dismiss(), and only if one was set.
        if (listener != null) {
            listener.edit();
        }
        dismiss();
    }

    /**
     * is called when the edit button is pressed
     */
    @OnClick
    @Optional
    protected void onEditActionNoDeleteClicked() {
        // Same callback as the edit button in the action layout; the two buttons live in different
        // layouts.
        if (listener != null) {
            listener.edit();
        }
        dismiss();
    }

    /**
     * is called when the done button in no delete layout is pressed
     */
    @OnClick
    @Optional
    protected void onDoneActionNoDeleteClicked() {
        // Shares done() with onDoneActionClicked; the two buttons live in different layouts.
        if (listener != null) {
            listener.done();
        }
        dismiss();
    }

    /**
     * is called when the done button is pressed
     */
    @OnClick
    @Optional
    protected void onDoneActionClicked() {
        if (listener != null) {
            listener.done();
        }
        dismiss();
    }

    /**
     * is called when the remove button is pressed
     */
    @OnClick
    @Optional
    protected void onRemoveActionClicked() {
        if (listener != null) {
            listener.remove();
        }
        dismiss();
    }

    /**
     * is called when the insert button is pressed
     */
    @OnClick
    @Optional
    protected void onInsertActionClicked() {
        if (listener != null) {
            listener.insert();
        }
        dismiss();
    }
}
