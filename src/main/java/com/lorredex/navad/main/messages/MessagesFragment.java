/*
 * Shows the user's messages in a RecyclerView and reloads them each time the fragment starts.
 * loadData starts two pieces of work: a background thread marks messages read through the
 * presenter and, when that succeeds, removes the menu badge five seconds later, while
 * presenter.getMessages returns the list or an error code through a callback posted to the UI
 * thread. setUp either shows the empty-state layout or builds a MessageListAdapter whose delete
 * listener deletes through the presenter on a background thread and then drops the row.
 * onCreateView must run before loadData, since initView sets the progress bar loadData uses.
 */
package com.lorredex.navad.main.messages;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.callback.GetMessageCallback;
import com.lorredex.navad.data.model.message.Message;
import com.lorredex.navad.fragment.BaseFragment;
import com.lorredex.navad.gen;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.MainPresenter;

import java.util.List;

public class MessagesFragment extends BaseFragment {
    private static final String TAG = "MessagesFragment";
    private View view;
    private ProgressBar progressBar;
    private RelativeLayout layout;
    private RecyclerView messagesRecyclerView;
    private MessageListAdapter adapter;

    /**
     * Assumes the host activity is a MainActivity; returns null once the fragment is detached.
     */
    private MainActivity getParentActivity() {
        return ((MainActivity) getActivity());
    }

    /**
     * Null when there is no host activity, which loadData treats as nothing to load.
     */
    private MainPresenter getPresenter() {
        return getParentActivity() != null ? getParentActivity().getPresenter() : null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: called");
        loadData();
    }

    public void loadData() {
        // The spinner is shown before the checks below, so when the fragment is detached or has no
        // presenter it stays visible.
        this.progressBar.setVisibility(View.VISIBLE);
        final MainPresenter presenter = getPresenter();
        if (isAdded() && getActivity() != null && presenter != null) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // A false result leaves the badge in place.
                    boolean result = presenter.updateMessagesReadState();
                    if (result) {
                        if (isAdded()) {
                            getParentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Created on the UI thread, so the delayed removal runs there;
                                    // isAdded is checked again because the fragment can detach
                                    // during the 5000 ms wait.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded()) {
                                                getParentActivity().removeBadge(R.id.menu_message);
                                            }
                                        }
                                    }, 5000);
                                }
                            });
                        }
                    }
                }
            });

            t.start();

            presenter.getMessages(new GetMessageCallback() {
                @Override
                public void onResponse(final List<Message> messages) {
                    // isAdded is checked before posting and again inside the posted runnable,
                    // because the fragment can detach between the two.
                    if (isAdded()) {
                        getParentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    setUp(messages);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(final int resultcode) {
                    if (isAdded()) {
                        getParentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    showError(resultcode);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void showError(int resultcode) {
        // Every result code gives the same error toast.
        gen.showToast(getActivity(), R.string.error_getting_data, true);
    }

    private void setUp(List<Message> messages) {
        layout = this.view.findViewById(R.id.noMassage);
        TextView titleNoMessage = layout.findViewById(R.id.title);
        titleNoMessage.setTypeface(NavadApplication.getInstance().getBoldTypeFace());

        // Hides both the activity's progress indicator and this fragment's own spinner.
        getParentActivity().showProgress(false);
        this.progressBar.setVisibility(View.GONE);

        if (messages != null && messages.size() == 0) {
            this.layout.setVisibility(View.VISIBLE);
            // Rows of an earlier load leave the list with their adapter.
            this.messagesRecyclerView.setAdapter(null);
        } else {
            this.layout.setVisibility(View.GONE);
            MessageClickListener deleteClickListener = new MessageClickListener() {
                @Override
                public void onClick(final Message message, View view) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // deleteMessage runs on this background thread; the row is removed on
                            // the UI thread only when it reports success and an adapter exists.
                            if (isAdded()) {
                                final int messageId = message.getMessageId();
                                boolean success = getPresenter().deleteMessage(messageId);
                                if (success && adapter != null) {
                                    getParentActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.removeById(messageId);
                                            if (adapter.getItemCount() == 0) {
                                                // Deleting the last row shows the empty-state
                                                // layout.
                                                layout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                }
            };

            // A new adapter is built on each load; the delete listener reads the adapter field
            // when it fires, so it always acts on the most recent one.
            this.adapter = new MessageListAdapter(messages, getContext(), deleteClickListener);
            this.messagesRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because setUp looks up the empty-state layout through it later.
        this.view = inflater.inflate(R.layout.fragment_messages, container, false);

        // The badge is cleared as soon as the view is made, separately from the delayed clearing
        // in loadData.
        getParentActivity().removeBadge(R.id.menu_message);

        this.initView();
        ((MainActivity) getActivity()).sendScreenName("Messages");
        return this.view;
    }

    private void initView() {
        this.messagesRecyclerView = this.view.findViewById(R.id.list);
        messagesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A vertical, non-reversed list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        messagesRecyclerView.setLayoutManager(layoutManager);
        this.progressBar = this.view.findViewById(R.id.progressBar);
    }
}
