/*
 * Shows a list of editable lucky-table option names in a RecyclerView and writes edits back into
 * the options list given to the constructor. onCreateViewHolder picks a tip layout or an option
 * layout from getItemViewType, and onBindViewHolder fills only option rows: it shows the unescaped
 * name, hides the divider and delete icon on the first row, and sends delete taps to the
 * OnDeleteListener. A name is saved into its option when its field loses focus, and the last row
 * also saves on every edit through a TextWatcher that the holder keeps so it can be removed before
 * the row is rebound.
 */
package com.zalveren.miaolive.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.model.LuckyTableOption;
import com.zalveren.miaolive.util.TextUtil;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class AddLuckyTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<LuckyTableOption> options;
    private LayoutInflater inflater;
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder: 0 inflates the
     * tip layout and 1 inflates the option layout.
     */
    private final int viewTypeTip = 0;
    private final int viewTypeOption = 1;
    /**
     * Optional; delete taps are ignored while it is null.
     */
    private OnDeleteListener deleteListener;

    public AddLuckyTableAdapter(Context context, List<LuckyTableOption> options) {
        this.context = context;
        this.options = options;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is rebuilt from the stored context on each call.
        inflater = LayoutInflater.from(context);
        if (viewType == viewTypeTip) {
            View view = inflater.inflate(R.layout.item_add_lucky_option_tip, parent, false);
            return new TipViewHolder(view);
        }
        View view = inflater.inflate(R.layout.item_add_lucky_table_layout, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof OptionViewHolder) {
            final OptionViewHolder optionHolder = (OptionViewHolder) holder;
            // Row 0 has no divider or delete icon, and every later option row shows both. Both
            // branches set visibility because a holder can be reused at another position.
            if (position == 0) {
                optionHolder.dividerView.setVisibility(View.GONE);
                optionHolder.deleteIcon.setVisibility(View.GONE);
            } else {
                optionHolder.dividerView.setVisibility(View.VISIBLE);
                optionHolder.deleteIcon.setVisibility(View.VISIBLE);
            }
            String name = options.get(position).getOptionName();
            // Null or empty names are shown as a single space; any other name passes through
            // TextUtil.unescapeUnicode before display.
            if (name == null || "".equals(name)) {
                name = " ";
            } else {
                name = TextUtil.unescapeUnicode(name);
            }
            // The old watcher must come off before setText, or setting this row's text would fire
            // a watcher bound to an earlier position and overwrite that option's name.
            if (optionHolder.nameWatcher != null) {
                optionHolder.nameEdit.removeTextChangedListener(optionHolder.nameWatcher);
                optionHolder.nameWatcher = null;
            }
            optionHolder.nameEdit.setText(name);
            // The listener keeps the position as it was at bind time, so rows must be rebound
            // after options are removed for the reported index to match.
            optionHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(position);
                    }
                }
            });
            // On focus loss the typed text is stored into the option at the bound position; the
            // size check returns early when that position equals the list size.
            optionHolder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String text = optionHolder.nameEdit.getText().toString();
                        if (position == options.size()) {
                            return;
                        }
                        options.get(position).setOptionName(text);
                    }
                }
            });
            // Only the last row gets a live TextWatcher, so its name is saved on each edit even
            // before focus leaves; other rows are saved only by the focus listener.
            if (position == options.size() - 1) {
                optionHolder.nameWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = s.toString();
                        if (position == options.size()) {
                            return;
                        }
                        options.get(position).setOptionName(text);
                    }
                };
                optionHolder.nameEdit.addTextChangedListener(optionHolder.nameWatcher);
            }

        }
    }


    @Override
    public int getItemCount() {
        // The row count is the option count, and no extra row is added for the tip, which takes
        // position 1.
        return options.size();
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 1 gets the tip layout; onBindViewHolder leaves tip rows unbound because
        // they are not OptionViewHolder.
        if (position == 1) {
            return viewTypeTip;
        } else {
            return viewTypeOption;
        }
    }

    class TipViewHolder extends RecyclerView.ViewHolder {

        public TipViewHolder(View itemView) {
            super(itemView);
        }
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {

        private EditText nameEdit;
        private View dividerView;
        private ImageView deleteIcon;
        /**
         * Watcher now attached to nameEdit, kept so the next bind can remove it; null when the row
         * was not bound as the last one.
         */
        private TextWatcher nameWatcher;


        public OptionViewHolder(View itemView) {
            super(itemView);
            nameEdit = itemView.findViewById(R.id.AddTableOption_etName);
            dividerView = itemView.findViewById(R.id.AddTableOption_viewLine);
            deleteIcon = itemView.findViewById(R.id.AddTableOption_ivDelete);
        }
    }


    public interface OnDeleteListener {
        /**
         * Receives the position of the row whose delete icon was tapped; the adapter itself does
         * not remove the option.
         */
        void onDelete(int selectPosition);
    }
}
