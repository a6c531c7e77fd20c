/*
 * Lets a viewer pick a lucky table, a named set of values such as dice faces, from a horizontal
 * list, or build one custom table in an editor inflated from a ViewStub and kept in SharedPrefs.
 * onCreateView builds two built-in tables, restores a saved custom table through saveOptions, and
 * opens the editor at once when the isFromEdit argument is true. The list and the editor share the
 * options list: showAddRoulette gives it to an adapter, add and delete change it, and saveOptions
 * turns it into a LuckyTableInfo at index 0 of tableInfos and writes it back as JSON. A tap on a
 * table is passed to the listener.
 */
package com.zalveren.miaolive.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalveren.miaolive.model.LuckyTableInfo;
import com.zalveren.miaolive.model.LuckyTableOption;
import com.zalveren.miaolive.ui.adapter.AddLuckyTableAdapter;
import com.zalveren.miaolive.ui.adapter.LuckyTableListAdapter;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class SelectLuckyTableFragment extends DialogFragment implements View.OnClickListener {

    @BindView(R.id.SelectLuckyTable_llTableListLayout)
    LinearLayout llTableListLayout;
    @BindView(R.id.SelectLuckyTable_ivClose)
    ImageView ivClose;
    @BindView(R.id.SelectLuckyTable_rlTableList)
    RecyclerView rlTableList;
    @BindView(R.id.SelectLuckyTable_tvAddRoulette)
    TextView tvAddRoulette;

    private View rootView;
    private LuckyTableListAdapter tableListAdapter;
    /**
     * Backs tableListAdapter; once a custom table exists it sits at index 0, ahead of the two
     * built-in tables.
     */
    private List<LuckyTableInfo> tableInfos;

    /**
     * Set from the isFromEdit argument; when true the editor is shown instead of the list.
     */
    private boolean fromEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_lucky_table, container, false);
        ButterKnife.bind(this, rootView);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        LuckyTableInfo tableInfo = new LuckyTableInfo();
        tableInfo.setTitle("Dice");
        tableInfo.setTableType(0);
        tableInfo.setShowType(0);
        List<String> values = new ArrayList<>();
        values.add("1");
        values.add("2");
        values.add("3");
        values.add("4");
        values.add("5");
        values.add("6");
        tableInfo.setValues(values);
        LuckyTableInfo rpsTable = new LuckyTableInfo();
        rpsTable.setTitle("Rock,Paper,Scissors");
        tableInfo.setTableType(0);
        rpsTable.setShowType(0);
        List<String> rpsValues = new ArrayList<>();
        rpsValues.add("\u270A");
        rpsValues.add("\u270B");
        rpsValues.add("\u270C");
        rpsValues.add("\u270A");
        rpsValues.add("\u270B");
        rpsValues.add("\u270C");
        rpsTable.setValues(rpsValues);
        tableInfos = new ArrayList<>();
        tableInfos.add(tableInfo);
        tableInfos.add(rpsTable);
        tableListAdapter = new LuckyTableListAdapter(getContext(), tableInfos);
        rlTableList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Editing reopens the editor with the current options, not with a fresh set.
        tableListAdapter.setOnTableClickListener(new LuckyTableListAdapter.OnTableClickListener() {
            @Override
            public void onTableClick(int position, LuckyTableInfo info) {
                if (listener != null) {
                    listener.onLuckyTableSelected(info);
                }
            }

            @Override
            public void onEditClick(int tableType) {
                showAddRoulette(false);
            }
        });
        rlTableList.setAdapter(tableListAdapter);

        //恢复加盘的
        if (SharedPrefs.getBoolean(getContext(), "isAddedLuckyTable", false)) {
            // Only one custom table is kept, so the add button is hidden once one has been saved.
            tvAddRoulette.setVisibility(View.GONE);
            String optionInfo = SharedPrefs.getString(getContext(), "addedLuckyTableInfo", "");
            if (!"".equals(optionInfo)) {
                // The stored JSON is the whole options list, including the type 0 and type 1 rows,
                // as written by saveOptions.
                List<LuckyTableOption> info = JsonUtils.fromJsonList(optionInfo, LuckyTableOption[].class);
                if (info != null && info.size() > 0) {
                    if (options == null || options.size() <= 0) {
                        options = new ArrayList<>();
                    } else {
                        options.clear();
                    }
                    options.addAll(info);
                    // saveOptions inserts the custom table at index 0 and rewrites the same data
                    // to SharedPrefs; its hideAddRoulette call only shows the list, because the
                    // editor is not inflated yet.
                    saveOptions();
                }
            }
        } else {
            tvAddRoulette.setVisibility(View.VISIBLE);
        }

        // Runs after the restore, so an editor opened from here starts with the restored options.
        if (getArguments() != null) {
            fromEdit = getArguments().getBoolean("isFromEdit", false);
            if (fromEdit) {
                showAddRoulette(false);
            }
        }

        return rootView;
    }

    /**
     * Editor views; they stay null until showAddRoulette first inflates the ViewStub.
     */
    private LinearLayout addRouletteLayout;
    private ImageView ivBack;
    private TextView tvSave;
    private RecyclerView rlOptions;
    private TextView tvAdd;
    private TextView tvCount;
    private AddLuckyTableAdapter optionsAdapter;
    /**
     * Editor rows: one type 0 row whose name becomes the title, one type 1 row that saveOptions
     * skips, and type 2 rows whose names become the values.
     */
    private List<LuckyTableOption> options;

    /**
     * With needInitOptions true the editor starts from four blank rows (type 0, type 1 and two
     * values); with false it keeps options as they are.
     */
    private void showAddRoulette(boolean needInitOptions) {
        // After inflate the stub is no longer in the tree, so the layout is looked up once and
        // kept in addRouletteLayout.
        if (addRouletteLayout == null) {
            ViewStub vsAddRoulette = rootView.findViewById(R.id.SelectLuckyTable_vsAddRoulette);
            if (vsAddRoulette != null) {
                addRouletteLayout = (LinearLayout) vsAddRoulette.inflate();
                ivBack = addRouletteLayout.findViewById(R.id.AddLuckyTable_ivBack);
                tvSave = addRouletteLayout.findViewById(R.id.AddLuckyTable_tvSave);
                rlOptions = addRouletteLayout.findViewById(R.id.AddLuckyTable_rlOptions);
                tvAdd = addRouletteLayout.findViewById(R.id.AddLuckyTable_tvAdd);
                tvCount = addRouletteLayout.findViewById(R.id.AddLuckyTable_tvCount);

                // These views are not bound by ButterKnife, so their taps reach onClick only
                // through these listeners.
                ivBack.setOnClickListener(this);
                tvSave.setOnClickListener(this);
                tvAdd.setOnClickListener(this);
            }
        }
        if (needInitOptions) {
            options = new ArrayList<>();
            LuckyTableOption option1 = new LuckyTableOption();
            option1.setType(0);
            LuckyTableOption option2 = new LuckyTableOption();
            option2.setType(1);
            LuckyTableOption option3 = new LuckyTableOption();
            option3.setType(2);
            LuckyTableOption option4 = new LuckyTableOption();
            option4.setType(2);
            options.add(option1);
            options.add(option2);
            options.add(option3);
            options.add(option4);
        }
        // A new adapter is built on each call so it sees the current options list, which may have
        // been replaced.
        optionsAdapter = new AddLuckyTableAdapter(getContext(), options);
        rlOptions.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rlOptions.setAdapter(optionsAdapter);
        updateOptionCount();
        optionsAdapter.setDeleteListener(new AddLuckyTableAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Deletion is refused while the value count (rows minus 2) is 2 or fewer; with 5
                // rows, 3 values, it goes ahead and leaves 2.
                if (options.size() - 2 <= 2) {
                    Toast.makeText(getContext(), "can not less than 2 options!", Toast.LENGTH_SHORT).show();
                    return;
                }
                options.remove(position);
                optionsAdapter.notifyDataSetChanged();
                updateOptionCount();
            }
        });
        llTableListLayout.setVisibility(View.GONE);
        addRouletteLayout.setVisibility(View.VISIBLE);
    }

    private void hideAddRoulette() {
        if (addRouletteLayout != null) {
            addRouletteLayout.setVisibility(View.GONE);
        }
        llTableListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Up to 22 rows are allowed, which is 20 values after the two non-value rows; the starting
     * four rows show 2/20 and keep the add button visible.
     */
    private void updateOptionCount() {
        int optionCount = options.size();
        if (optionCount < 22) {
            tvAdd.setVisibility(View.VISIBLE);
        } else {
            tvAdd.setVisibility(View.GONE);
        }
        int valueCount = optionCount - 2;
        tvCount.setText(valueCount + "/20");
    }

    /**
     * Collects the title and values from options, pads short value lists, inserts or updates the
     * custom table, returns to the list and stores the rows; does nothing while options is null.
     */
    private void saveOptions() {
        if (options != null) {
            String title = "";
            List<String> values = new ArrayList<>();
            for (int i = 0; i < options.size(); i++) {
                LuckyTableOption option = options.get(i);
                if (option.getType() == 0) {
                    title = option.getOptionName();
                } else if (option.getType() == 2) {
                    String value = option.getOptionName();
                    // A blank value becomes a single space so its slot is kept in the table.
                    if (value == null || "".equals(value)) {
                        value = " ";
                    }
                    values.add(value);
                }
            }

            // The values are appended again, at most twice, while fewer than 5: 2 values become 4
            // then 6, 3 become 6, 1 becomes 3, 5 or more stay as they are, and an empty list stays
            // empty.
            List<String> clearValues = new ArrayList<>();
            clearValues.addAll(values);
            if (values.size() < 5) {
                clearValues.addAll(values);
            }
            if (clearValues.size() < 5) {
                clearValues.addAll(values);
            }

            // Fewer than 3 tables means no custom table exists yet, so it goes in at index 0.
            // Otherwise index 0 is the custom table and its title and values are replaced.
            if (tableInfos.size() < 3) {
                LuckyTableInfo info = new LuckyTableInfo();
                info.setTableType(1);
                info.setTitle(title);
                info.setShowType(0);
                info.setValues(clearValues);
                tableInfos.add(0, info);
                tvAddRoulette.setVisibility(View.GONE);
            } else {
                tableInfos.get(0).setTitle(title);
                tableInfos.get(0).setValues(clearValues);
            }
            // notifyDataSetChanged covers both the insert and the in-place update.
            tableListAdapter.notifyDataSetChanged();

            hideAddRoulette();

            //加盘信息本地保存
            SharedPrefs.putBoolean(getContext(), "isAddedLuckyTable", true);
            // The full rows are stored rather than the padded values, so a restore rebuilds the
            // editor exactly as it was.
            String optionJson = JsonUtils.toJson(options);
            SharedPrefs.putString(getContext(), "addedLuckyTableInfo", optionJson);
        }
    }

    @OnClick({R.id.SelectLuckyTable_ivClose, R.id.SelectLuckyTable_tvAddRoulette})
    @Override
    public void onClick(View v) {
        // Besides the two bound ids, this also handles the editor's back, add and save views,
        // registered in showAddRoulette.
        switch (v.getId()) {
            case R.id.SelectLuckyTable_ivClose: {
                dismiss();
            }
            break;
            case R.id.SelectLuckyTable_tvAddRoulette: {
                showAddRoulette(true);
            }
            break;
            // Back hides the editor without saving; changes stay in options in memory until a
            // save, or until showAddRoulette(true) replaces the list.
            case R.id.AddLuckyTable_ivBack: {
                hideAddRoulette();
            }
            break;
            case R.id.AddLuckyTable_tvAdd: {
                // Same 22-row cap as updateOptionCount, so at most 20 values.
                if (options.size() < 22) {
                    LuckyTableOption option = new LuckyTableOption();
                    option.setType(2);
                    option.setOptionName("");
                    options.add(option);
                    // Only the new last row is announced to the adapter, then scrolled into view.
                    optionsAdapter.notifyItemInserted(options.size() - 1);
                    rlOptions.smoothScrollToPosition(options.size() - 1);
                    updateOptionCount();
                }
            }
            break;
            case R.id.AddLuckyTable_tvSave: {
                saveOptions();
            }
            break;
            default: {

            }
            break;
        }
    }

    /**
     * Called with the tapped table; the dialog itself stays open.
     */
    public interface OnLuckyTableSelectedListener {
        void onLuckyTableSelected(LuckyTableInfo info);
    }

    private OnLuckyTableSelectedListener listener;

    public void setListener(OnLuckyTableSelectedListener listener) {
        this.listener = listener;
    }
}
