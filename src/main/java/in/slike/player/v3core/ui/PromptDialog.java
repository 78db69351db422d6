/*
 * Shows a modal passcode prompt for a stream and reports the outcome to a PromptDialogListener.
 * The caller hands over the event id, any stored passcode, the Stream and the listener through
 * setData before the dialog is created. onCreateDialog then inflates the layout, pre-fills the
 * field and hides it for access type 1. Join Now runs processNow, which reads the field and asks
 * ConfigLoader to authorise the passcode against the stream's auth URL. It then either shows an
 * error or closes the dialog and calls the positive callback, while Cancel and back close it and
 * call the negative callback.
 */
package in.slike.player.v3core.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.R;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.utils.SAException;

public class PromptDialog extends DialogFragment {

    /**
     * Receives the result; when it is null, closing the dialog notifies no one.
     */
    PromptDialogListener mListener;
    private EditText txtPass;
    private TextView txterror;
    /**
     * Both come from setData; passCode is overwritten from the text field by updateVars before
     * each submit.
     */
    private String evtid = null, passCode = null;
    private Button btnCancel, btnJoinNow;
    private Stream stream = null;
    /**
     * Set while an auth request is in flight so repeated taps on Join Now do not start a second
     * request; cleared on empty input and when the auth callback returns.
     */
    private boolean disableClick = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored by the system without setData, nobody waits for the answer: the dialog removes
        // itself before it is created.
        if (stream == null) dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SlikeRoundedAlertDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View promptView = inflater.inflate(R.layout.user_prompt, null);

        txtPass = promptView.findViewById(R.id.passcode);
        txterror = promptView.findViewById(R.id.txterror);
        btnCancel = promptView.findViewById(R.id.cancel);
        btnJoinNow = promptView.findViewById(R.id.joinNow);

        attachTextChangeListener();
        updateInfo();
        updateUIForAccessType();

        // Back is handled here by cancelling the dialog and calling the negative callback;
        // returning true consumes the key.
        builder.setView(promptView).setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                getDialog().cancel();
                if (mListener != null) mListener.onDialogNegativeClick(PromptDialog.this);
                return true;
            }
            return false;
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
                if (mListener != null) mListener.onDialogNegativeClick(PromptDialog.this);
            }
        });

        btnJoinNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processNow();
            }
        });

        AlertDialog dialog = builder.create();
        // Outside touches and default back handling cannot close the dialog, so the ways out are
        // the cancel button, the key handler and a successful auth.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnShowListener(dialogInterface -> {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(view -> processNow());
        });

        return dialog;
    }

    private void attachTextChangeListener() {
        txtPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the previous validation or auth error.
                txterror.setVisibility(View.GONE);
            }
        });
    }

    private void processNow() {
        if (disableClick) return;
        disableClick = true;

        // Refresh passCode from the field; when the field is hidden for access type 1 it still
        // holds the text placed by updateInfo, so a stored passcode is still submitted.
        updateVars();
        // Empty input is rejected locally without a request, and the guard is released so the user
        // can retry.
        if (TextUtils.isEmpty(passCode)) {
            txterror.setVisibility(View.VISIBLE);
            txterror.setText(R.string.please_enter_passcode);
            disableClick = false;
        } else {
            txterror.setVisibility(View.GONE);
            txterror.setText("");
            // The callback may arrive after the dialog has gone; a null getDialog() then drops the
            // result.
            ConfigLoader.get().authUser(stream.getAurl(), evtid, passCode, (r, e) -> {
                disableClick = false;
                if (getDialog() == null) return;
                if (e != null) {
                    txterror.setVisibility(View.VISIBLE);
                    txterror.setText(R.string.enter_valid_passcode);
                } else {
                    // Success closes the dialog before handing the response r to the listener.
                    getDialog().cancel();
                    if (mListener != null) mListener.onDialogPositiveClick(PromptDialog.this, r);
                }
            });
        }
    }

    /**
     * The null check lets setData call this before the views exist; onCreateDialog calls it again
     * once they are inflated.
     */
    private void updateInfo() {
        // show the stored passcode in the input field
        if (txtPass != null && !TextUtils.isEmpty(passCode)) {
            txtPass.setText(passCode);
        }
    }

    private void updateUIForAccessType() {
        if (txtPass == null) return;
        // Access type 1 hides the passcode field and any other value shows it; stream must already
        // be set here.
        if (stream.getAccessType() == 1) {
            txtPass.setVisibility(View.GONE);
        } else {
            txtPass.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the field text, or an empty string when the field is missing or empty, so the isEmpty
     * check in processNow covers both cases.
     */
    private void updateVars() {
        if (txtPass != null && txtPass.getText().length() > 0)
            passCode = txtPass.getText().toString();
        else passCode = "";
    }

    /**
     * Call before the dialog is created; the view updates below do nothing while the views are
     * still null and are repeated in onCreateDialog.
     */
    public void setData(String evtId, String passcode, Stream stream, PromptDialogListener listener) {
        this.evtid = evtId;
        this.passCode = passcode;
        this.stream = stream;
        this.mListener = listener;

        updateInfo();
        updateUIForAccessType();
    }

    /**
     * The positive callback receives the auth response; the negative one fires on cancel or back.
     */
    public interface PromptDialogListener {
        void onDialogPositiveClick(DialogFragment dialog, Object response);

        void onDialogNegativeClick(DialogFragment dialog);
    }
}
