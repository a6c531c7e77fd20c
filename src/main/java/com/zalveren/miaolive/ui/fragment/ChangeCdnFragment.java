/*
 * Bottom-anchored dialog that lists stream lines and switches the user to the one tapped.
 * onViewCreated reads the mode, line data and user index from the arguments bundle and fills
 * nodes. DataListAdapter renders nodes. On a tap it sends the switch through the BaseSocket
 * singleton, dismisses the dialog and calls the listener if one is set. In push mode the rows come
 * from a semicolon-separated argument and the chosen text is sent; otherwise five fixed entries
 * are shown and a line number is sent.
 */
package com.zalveren.miaolive.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.net.BaseSocket;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class ChangeCdnFragment extends DialogFragment implements View.OnClickListener {
    View rootView;
    private RecyclerView recyclerView;
    private RelativeLayout titleLayout;
    OnCdnChangedListener listener;

    private TextView closeButton;

    /**
     * Fixed entries for the default mode. The leading number in each label matches the value its
     * row sends, position + 2.
     */
    private List<String> defaultNodes = new ArrayList<String>() {
        {
            add("2(网宿)");
            add("3(白云山)");
            add("4(阿里)");
            add("5(候补1)");
            add("6(候补2)");
        }
    };
    private List<String> nodes;
    private int userIdx;

    /**
     * Read from the "isFlag" argument. It decides both where the rows come from and which socket
     * call a tap makes.
     */
    private boolean pushNodeMode;
    private String result;
    private String pushNodeResult;

    public ChangeCdnFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.change_cdn, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        // Full width, content height and pinned to the bottom, with a transparent window so the
        // layout's own background shows.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(params);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        nodes = new ArrayList<>();
        // Arguments must be set before the dialog is shown, because every value used below comes
        // from them.
        Bundle bundle = getArguments();

        pushNodeMode = bundle.getBoolean("isFlag");
        result = bundle.getString("result");
        pushNodeResult = bundle.getString("pushNodeResult");
        userIdx = bundle.getInt("userIdx");

        loadNodes();

        closeButton = view.findViewById(R.id.tv_close);
        recyclerView = view.findViewById(R.id.recyclerView);
        titleLayout = view.findViewById(R.id.titleRl);

        // The title row appears only in the default mode.
        titleLayout.setVisibility(pushNodeMode ? View.GONE : View.VISIBLE);

        closeButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new DataListAdapter());
    }

    private void loadNodes() {
        if (pushNodeMode) {
            // For example, "a;b;c" gives three rows. String.split drops trailing empty strings, so
            // "a;b;" gives two, while "a;;b" keeps an empty middle entry that bindNode hides.
            if (pushNodeResult != null && pushNodeResult.contains(";")) {
                for (String s :pushNodeResult.split(";")) {
                    nodes.add(s);
                }
            } else {
                // Without a semicolon, the whole string, or null, becomes the single entry. Its
                // row is hidden if that entry is null or empty.
                nodes.add(pushNodeResult);
            }
        } else {
            // Shares the defaultNodes list itself rather than copying it.
            nodes = defaultNodes;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    private class PushNodeViewHolder extends RecyclerView.ViewHolder {
        TextView itemText;
        RelativeLayout itemLayout;

        PushNodeViewHolder(View view) {
            super(view);
            itemText = view.findViewById(R.id.itemTv);
            itemLayout = view.findViewById(R.id.pushNodeItemRl);
        }
    }

    public class DataListAdapter extends RecyclerView.Adapter {

        public DataListAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.push_node_item, parent, false);
            return new PushNodeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PushNodeViewHolder viewHolder = (PushNodeViewHolder) holder;
            bindNode(viewHolder, position);
        }

        @Override
        public int getItemCount() {
            return nodes.size();
        }

        private void bindNode(PushNodeViewHolder holder, final int position) {
            // Null or empty entries keep their slot in the list, but their row is collapsed, so
            // positions still line up with nodes.
            if (nodes.get(position) != null && !nodes.get(position).equals("")) {
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.itemText.setText(nodes.get(position));
            } else {
                holder.itemLayout.setVisibility(View.GONE);
            }

            // A new listener is set on each bind so a recycled row always acts on its current
            // position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pushNodeMode) {
                        if (nodes != null) {
                            // The node text is sent as bytes in the platform default charset. The
                            // dialog is dismissed before the listener is told.
                            BaseSocket.getInstance().requestAlterRTMPLine(userIdx, nodes.get(position).getBytes());
                            dismissAllowingStateLoss();
                            if (listener != null) {
                                listener.onCdnChanged();
                            }
                        }
                    } else {
                        if (nodes != null) {
                            // Default-mode rows map to line numbers from 2 up: the first row sends
                            // 2, the fifth sends 6.
                            BaseSocket.getInstance().changeCDNLine(userIdx, position + 2);
                            dismissAllowingStateLoss();
                            if (listener != null) {
                                listener.onCdnChanged();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Optional; without a listener, a tap still sends the switch and closes the dialog.
     */
    public void setListener(OnCdnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Called after a switch request has been sent and the dialog has been dismissed.
     */
    public interface OnCdnChangedListener {
        void onCdnChanged();
    }
}
