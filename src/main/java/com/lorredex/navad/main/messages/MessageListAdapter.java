/*
 * Binds a list of Message objects into RecyclerView rows, each with an optional image, a title,
 * HTML-rendered text, a date label, a one-letter type glyph and share, delete and action controls.
 * The adapter keeps the list it is given, and the inner row holder reaches the adapter's context
 * and listeners through its outer-instance link. Sharing runs on a background thread: it checks
 * storage permission, captures the row as a bitmap, stores it as a file and hands the file to
 * Utils.shareImage on the UI thread. Deleting first asks for confirmation in a dialog and then
 * calls the listener the caller supplied.
 */
package com.lorredex.navad.main.messages;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.data.model.message.Message;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.utils.DateUtil;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.CustomTextView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MessageListAdapter";
    private final Context context;
    /**
     * Stored as given, not copied, so removeById also removes the message from the caller's list
     * object.
     */
    private final List<Message> messages;
    private final MessageClickListener shareClickListener;
    private final MessageClickListener deleteClickListener;

    MessageListAdapter(List<Message> messages, Context context, MessageClickListener deleteClickListener) {
        this.messages = messages;
        this.context = context;
        // The share listener is built here rather than passed in; share runs on a new thread so
        // the screenshot and file writing stay off the UI thread, and share posts only its last
        // step back to the UI thread.
        this.shareClickListener = new MessageClickListener() {
            @Override
            public void onClick(final Message message, final View view) {
                Log.d(TAG, "onClick: called, message: " + message.getTitle());
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        share(view, context, message);
                    }
                });
                thread.start();
            }
        };
        this.deleteClickListener = deleteClickListener;
    }

    /**
     * Requires context to be a MainActivity because of the casts below. Only the write permission
     * is checked, but both read and write are requested with code 200; when permission is missing
     * this tap shares nothing.
     */
    private void share(View view, final Context context, Message message) {
        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        final String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The request is made only when MainActivity.shouldAskPermissions returns true;
            // otherwise the tap ends silently.
            if (((MainActivity) context).shouldAskPermissions()) {
                ActivityCompat.requestPermissions((Activity) context, permissions, 200);
            }
        } else {
            Bitmap bitmap = Utils.createScreenShot(view);
            // A null bitmap or a null stored file ends the share without any message to the user.
            if (bitmap != null) {
                // The name comes from the creation time, so createdAt 1500000000000 gives
                // "msg-1500000000000".
                String title = "msg-" + message.getCreatedAt();
                final File file = Utils.storeImage(bitmap, title);
                if (file != null) {
                    ((MainActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.shareImage(context, file);
                        }
                    });
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_list_item, parent, false);

        return new NormalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Every holder made by onCreateViewHolder is a NormalViewHolder; any exception while
            // binding is printed and the row keeps what it showed before.
            ViewHolder vh = (NormalViewHolder) holder;
            vh.bindView(messages.get(position), position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the base default of 0, so every row shares the single message_list_item layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Scans in order and removes only the first message with a matching id; with no match nothing
     * changes and no refresh happens.
     */
    public void removeById(int messageId) {
        for (Message message : messages) {
            if (message.getMessageId() == messageId) {
                messages.remove(message);
                notifyDataSetChanged();
                // The break is required: continuing the for-each after remove would throw
                // ConcurrentModificationException on the next step.
                break;
            }
        }
    }

    /**
     * Caches the row's view references once per inflated layout; because rows are recycled,
     * bindView sets both the shown and the hidden state of each view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView topImage;
        private final TextView titleText;
        private final TextView typeText;
        private final TextView dateText;
        private final CustomTextView text;
        private final TextView shareTextView;
        private final TextView deleteTextView;
        private final View view;
        private final TextView actionBtn;
        private final View line;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            topImage = itemView.findViewById(R.id.topImage);
            titleText = itemView.findViewById(R.id.title);
            dateText = itemView.findViewById(R.id.date);
            typeText = itemView.findViewById(R.id.type);
            text = itemView.findViewById(R.id.text);
            deleteTextView = itemView.findViewById(R.id.delete);
            shareTextView = itemView.findViewById(R.id.share);
            actionBtn = itemView.findViewById(R.id.action);
            line = itemView.findViewById(R.id.line);
        }

        public void bindView(final Message message, int position) {
            if (TextUtils.isEmpty(message.getImgUrl())) {
                topImage.setVisibility(View.GONE);
            } else {
                topImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(message.getImgUrl()).centerCrop().crossFade().into(topImage);
            }

            // With neither title nor text only the image and the buttons remain; the text view's
            // visibility in the other case is set later by the getText check.
            if (TextUtils.isEmpty(message.getTitle()) && TextUtils.isEmpty(message.getText())) {
                text.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);
                typeText.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.VISIBLE);
                typeText.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(message.getTitle())) {
                titleText.setText(message.getTitle());
                titleText.setTypeface(NavadApplication.getInstance().getMediumTypeFace());
            } else {
                // Clearing to an empty string keeps a recycled row from showing the previous title
                // and makes the length check below see 0.
                titleText.setText("");
            }

            // A title of 31 or more characters switches it to 12sp; a shorter one keeps the
            // layout's 15sp.
            if (titleText.getText().length() > 30) {
                titleText.setTextSize(12);
            } else {
                titleText.setTextSize(15);
            }

            if (TextUtils.isEmpty(message.getText())) {
                text.setVisibility(View.GONE);
            } else {
                // Html.fromHtml does not keep plain newlines, so each is turned into a break tag,
                // e.g. "a\nb" becomes "a<br/>b".
                String messageText = message.getText().replaceAll("\\n", "<br/>");
                Log.d(TAG, "bindView: messageText: after " + messageText);

                text.setText(Html.fromHtml(messageText));
                // Lets anchor tags in the HTML text open when tapped.
                text.setMovementMethod(LinkMovementMethod.getInstance());
                text.setVisibility(View.VISIBLE);
            }

            // A type "4" message with no action but an image link takes that link as its action;
            // setAction changes the Message itself, so later binds see the action already set.
            if ("4".equalsIgnoreCase(message.getType())
                    && TextUtils.isEmpty(message.getAction())
                    && !TextUtils.isEmpty(message.getImgLink())) {
                message.setAction(message.getImgLink());
            }

            if (!TextUtils.isEmpty(message.getAction())) {
                actionBtn.setVisibility(View.VISIBLE);
                actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (context != null) {
                            // Type "4" treats the action as a URL for openLink; every other type
                            // passes it to MainActivity.doAction.
                            if ("4".equalsIgnoreCase(message.getType())) {
                                openLink(context, message.getAction());
                            } else {
                                ((MainActivity) context).doAction(message.getAction());
                            }
                        }
                    }
                });
            } else {
                actionBtn.setVisibility(View.GONE);
            }

            dateText.setTypeface(NavadApplication.getInstance().getLightTypeFace());
            // Today's messages show the second element of getSolarDate's result; a date equal to
            // today shifted by differDate with -1 shows the "yesterday" string; all others show
            // the first element.
            if (DateUtil.getDateNoTime(new Timestamp(new Date().getTime())).equals(DateUtil.getDateNoTime(new Timestamp(message.getCreatedAt())))) {
                String[] time = DateUtil.getSolarDate(context, new Date(message.getCreatedAt()), true);
                dateText.setText(time[1]);
            } else if (DateUtil.differDate(DateUtil.getDateNoTime(new Timestamp(new Date().getTime())), -1).equals(DateUtil.getDateNoTime(new Timestamp(message.getCreatedAt())))) {
                dateText.setText(context.getString(R.string.yesterday));
            } else {
                String[] time = DateUtil.getSolarDate(context, new Date(message.getCreatedAt()), true);
                dateText.setText(time[0]);
            }

            shareTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the whole row, so the shared screenshot covers the full item rather
                    // than the tapped label.
                    shareClickListener.onClick(message, itemView);
                }
            });

            deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion only goes through after the user confirms in showAlert.
                    showAlert(message, itemView);
                }
            });

            if (!TextUtils.isEmpty(message.getImgLink())) {
                topImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openLink(context, message.getImgLink());
                    }
                });
            } else {
                // Clearing the listener keeps a recycled row from opening the image link of a
                // message it showed before.
                topImage.setOnClickListener(null);
            }

            if (TextUtils.isEmpty(message.getActionLabel())) {
                // Falls back to the generic view label when the message gives none.
                actionBtn.setText(context.getString(R.string.view));
            } else {
                actionBtn.setText(message.getActionLabel());
            }

            // Types "10" and "11" both show "P", and any unlisted type shows "J" like "0". A null
            // type throws here, which onBindViewHolder catches after the rest of the row is
            // already bound.
            switch (message.getType()) {
                case "0":
                    typeText.setText("J");
                    break;
                case "2":
                    typeText.setText("M");
                    break;
                case "3":
                    typeText.setText("%");
                    break;
                case "4":
                    typeText.setText("y");
                    break;
                case "10":
                    typeText.setText("P");
                    break;
                case "11":
                    typeText.setText("P");
                    break;
                default:
                    typeText.setText("J");
                    break;
            }
        }

        /**
         * Requires context to be an Activity for its layout inflater. Confirm calls the delete
         * listener and then dismisses; cancel only dismisses.
         */
        private void showAlert(final Message message, final View itemView) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.alert_dialog, null);

            ((TextView) dialogView.findViewById(R.id.message)).setText(R.string.delete_desc);
            dialogBuilder.setView(dialogView);

            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();

            Button confirmButton = dialogView.findViewById(R.id.dialog_ok);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteClickListener.onClick(message, itemView);
                    dialog.dismiss();
                }
            });

            Button cancelButton = dialogView.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Adds nothing to ViewHolder; it is the concrete type onBindViewHolder casts to.
     */
    public class NormalViewHolder extends ViewHolder {
        public NormalViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Opens the link with ACTION_VIEW; any failure, such as no app able to handle the URI, is
     * printed and otherwise ignored.
     */
    private void openLink(Context context, String link) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            context.startActivity(browserIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
