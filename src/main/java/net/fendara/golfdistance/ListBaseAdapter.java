/*
 * Binds an editable list of named heights to rows showing the index, name, height, unit and a
 * combined "height unit" text, and edits rows through a dialog. Tapping a row's name or display
 * text opens the dialog for that row and records it in mCurIndex. Unit buttons write into the row
 * at once. Name and height instead go into the pending fields mCurName and mCurHeight, on OK or on
 * a keyboard Done. getView writes the pending values into the row's map the next time it binds
 * mCurIndex, so a redraw is needed to apply them. Delete buttons remove rows but always leave at
 * least one.
 */
package net.fendara.golfdistance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class ListBaseAdapter extends BaseAdapter
{
    final private String TAG = "ListBaseAdapter";
    private LayoutInflater mInflater;
    /**
     * Each row is a map keyed by C.H_NAME, C.H_HEIGHT and C.H_UNIT. The adapter keeps the caller's
     * list object itself, so deletions and edits made here change the caller's list.
     */
    private ArrayList<HashMap<String, String>> mHeightList;
    private Context mContext;
    private String mFilePath;
    private String mFileKey;

    /**
     * Pending dialog values for row mCurIndex; null means nothing is pending. mCurIndex starts at
     * 0, but nothing is applied to that row until a dialog stores values.
     */
    private String mCurName = null;
    private String mCurHeight = null;
    /**
     * Holds the last unit chosen in any dialog. Opening a new dialog does not clear it.
     */
    private String mCurUnit = null;
    private int mCurIndex;

    /**
     * Each position gets its own view type, so a recycled view only returns to the position it was
     * built for. That keeps the delete button's tag and the index captured in its listeners in
     * step with the row. Types must stay below getViewTypeCount, so this holds for positions 0
     * through 4999.
     */
    @Override
    public int getItemViewType(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return 5000;
    }


    static class ViewHolder
    {
        TextView textView_Index;
        TextView textView_Name;
        TextView textView_Height;
        TextView textView_Unit;
        TextView textView_Display;
        ImageButton button_Delete;
    }


    /**
     * results must be an ArrayList of string maps. The cast checks only the ArrayList part, so a
     * wrong element type fails later, when a row is read.
     */
    public ListBaseAdapter(Context context, String FilePath, String FileKey, Object results)
    {
        mContext = context;
        mHeightList = (ArrayList<HashMap<String, String>>) results;
        mInflater = LayoutInflater.from(context);
        mFilePath = FilePath;
        mFileKey = FileKey;
    }

    /**
     * This form sets only the list and the inflater.
     */
    public ListBaseAdapter(Context context, ArrayList<HashMap<String, String>> results)
    {
        mHeightList = results; 
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount(){ return mHeightList.size(); }

    @Override
    public Object getItem(int index) { return mHeightList.get(index); }

    @Override
    public long getItemId(int index)
    {
        return index;
    }

    /**
     * Builds the views for a row on first use. Each later bind refreshes the texts and listeners
     * from the row's map, then applies any pending dialog values if this is row mCurIndex.
     */
    @Override
    public View getView(final int index, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_edit, null);
            viewHolder = new ViewHolder();

            // Index
            viewHolder.textView_Index = (TextView) convertView.findViewById(R.id.lie_tv_index);

            // Name
            viewHolder.textView_Name = (TextView) convertView.findViewById(R.id.lie_tv_name);

            // Height
            viewHolder.textView_Height = (TextView) convertView.findViewById(R.id.lie_tv_height);

            // Unit
            viewHolder.textView_Unit = (TextView) convertView.findViewById(R.id.lie_tv_unit);

            // Display
            viewHolder.textView_Display = (TextView) convertView.findViewById(R.id.lie_tv_display);

            // Delete Button
            viewHolder.button_Delete = (ImageButton) convertView.findViewById(R.id.lie_btn_delete);
            // The row index is stored as text on the button. The click handler reads it back from
            // the clicked view, because with one view type per position the button only ever
            // belongs to that index.
            viewHolder.button_Delete.setTag(Integer.toString(index));
            viewHolder.button_Delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    int resultIndex = Integer.parseInt(v.getTag().toString());                    // index

                    // Index 範囲
                    if ((resultIndex >= 0) && (resultIndex < mHeightList.size())) {

                        // 最後の1行は削除しない
                        if (mHeightList.size() == 1) {
                            // With one row left, deletion is refused and only a short message is
                            // shown.
                            Toast.makeText(mContext,
                                    mContext.getResources().getString(R.string.msg_cannot_delete_last_row)
                                    , Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // リストから削除 & 更新
                            mHeightList.remove(resultIndex);
                            // Removal shifts later rows up, and the redraw rebinds them with their
                            // new positions. Pending dialog values are dropped, so they reach no
                            // row that moves into mCurIndex.
                            mCurName = null;
                            mCurHeight = null;
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            // The holder is kept on the view so a reused view skips the findViewById lookups.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A missing key yields null, which setText shows as empty and String.format shows as
        // "null".
        final String Name = mHeightList.get(index).get(C.H_NAME);                   // Name
        final String Height = mHeightList.get(index).get(C.H_HEIGHT);                       // Height
        final String Unit = mHeightList.get(index).get(C.H_UNIT);                           // Unit

        // Text Sets
        viewHolder.textView_Index.setText(Integer.toString(index));
        viewHolder.textView_Height.setText(Height);
        viewHolder.textView_Unit.setText(Unit);

        // Name
        viewHolder.textView_Name.setText(Name);
        // The name and the display text both open the dialog for this row. The listeners are set
        // again on every bind, so they always carry the current index.
        viewHolder.textView_Name.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                showAlertEditHeight(index);
            }
        });

        // Display
        viewHolder.textView_Display.setText(String.format("%s %s", Height, Unit));
        viewHolder.textView_Display.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                showAlertEditHeight(index);
            }
        });

        // --------------------------------------
        // アラートから戻るとき、値・単位チェック
        // --------------------------------------
        if(mCurIndex == index) {
            // Pending dialog values are applied while binding. The name is replaced whenever it
            // differs. The height is replaced only if Utils.IsNumeric accepts it; otherwise the
            // typed text is dropped. The row shows the new values at once, since a redraw asked for
            // while the list lays itself out is dropped. The pending values stay until the next
            // dialog or a deletion; a later rebind of the same row finds them equal and changes
            // nothing.
            if (mCurName != null) {
                if (!mCurName.equals(Name)) {
                    mHeightList.get(index).put(C.H_NAME, mCurName);
                    viewHolder.textView_Name.setText(mCurName);
                    notifyDataSetChanged();
                }
            }
            if (mCurHeight != null) {
                // Example: the row holds "10" and OK stored "12.5". The values differ, so if
                // Utils.IsNumeric accepts "12.5", the map gets "12.5" and the display becomes
                // "12.5 " followed by the row's unit.
                if (!mCurHeight.equals(Height)) {
                    // 数値有効性検証
                    if (Utils.IsNumeric(mCurHeight)) {
                        mHeightList.get(index).put(C.H_HEIGHT, mCurHeight);
                        viewHolder.textView_Height.setText(mCurHeight);
                        viewHolder.textView_Display.setText(String.format("%s %s", mCurHeight, Unit));
                        notifyDataSetChanged();
                    }
                }
            }
        }
        return convertView;
    }

    // 最終アイテムを対象とする ---------------------------------------------------------------------------
    public void showAlertEditHeightDefault()
    {
        // ブランクの CASE 対応
        if(getCount() - 1 >= 0) {
            // Targets the last row. With an empty list, getCount() - 1 is -1, so the check above
            // skips the dialog.
            showAlertEditHeight(getCount() - 1);
        }
    }

    // アラート ------------------------------------------------------------------------------------------
    private void showAlertEditHeight(final int CurIndex)
    {
        // 範囲外スキップ
        if(CurIndex >= getCount()) { return; }

        // カレント INDEX
        mCurIndex = CurIndex;

        // 前回の入力値をクリア
        mCurName = null;
        mCurHeight = null;

        // The row's current values fill both fields and select the unit button. Text typed in the
        // fields stays in the dialog until OK or Done copies it into the pending fields.
        String Name = mHeightList.get(CurIndex).get(C.H_NAME);
        String Height = mHeightList.get(CurIndex).get(C.H_HEIGHT);
        String Unit = mHeightList.get(CurIndex).get(C.H_UNIT);

        // ********************************
        // アラートダイアログの作成
        // ********************************
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Back or an outside tap closes the dialog without OK. Values already stored by a Done key
        // press stay pending and are applied at the row's next bind.
        builder.setCancelable(true);
        builder.setTitle(mContext.getResources().getString(R.string.cfg_height_edit_title));

        // layoutファイルからviewを生成
        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.alert_edit_height, null, false);

        // カスタムのViewデータを入れる為、新しいViewを引数のviewにセットする
        builder.setView(view);

        final EditText editText_Name = (EditText)view.findViewById(R.id.alert_et_height_name);
        {
            //3.名前のEditTextにパディングと位置の配置をする
            final int padding = 20;
            editText_Name.setPadding(padding, padding, padding, padding);
            editText_Name.setGravity(Gravity.CENTER);
            editText_Name.setTextSize(22.0f);
            editText_Name.setFocusable(true);
            editText_Name.setFocusableInTouchMode(true);
            editText_Name.setMaxLines(1);
            editText_Name.setSingleLine();
            editText_Name.requestFocus();
            editText_Name.setText(Name);

            //5.Done・検索ボタンが押されたときの処理。
            editText_Name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView _view, int action, KeyEvent event) {
                    // Done or Search stores the name without redrawing. It takes effect when the
                    // row is next bound, for example after OK.
                    if (action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_DONE) {
                        //6.EditText值的取得
                        try {
                            mCurName = editText_Name.getText().toString();
                        } catch (Exception ex) {
                            // Skip
                        }
                        // キーボードを閉じる
                        new Handler().postDelayed(new Runnable() {
                            // The Handler is created on the UI thread, so the keyboard is hidden
                            // there one second after the key press.
                            public void run() {
                                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(editText_Name.getWindowToken(), 0);
                            }
                        }, 1000);
                        return true;
                    }

                    return false;
                }
            });
        }

        final EditText editText_Val = (EditText)view.findViewById(R.id.alert_et_height_val);
        {
            //3.高さのEditTextにパディングと位置の配置をする
            final int padding = 20;
            editText_Val.setPadding(padding, padding, padding, padding);
            editText_Val.setGravity(Gravity.CENTER);
            editText_Val.setTextSize(22.0f);
            editText_Val.setFocusable(true);
            editText_Val.setFocusableInTouchMode(true);
            editText_Val.setMaxLines(1);
            editText_Val.setSingleLine();
            editText_Val.requestFocus();
            editText_Val.setText(Height);
            // Restricts the keyboard to digits and a decimal point. The numeric check at bind time
            // still decides whether the text is kept.
            editText_Val.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            //5.Done・検索ボタンが押されたときの処理。
            editText_Val.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView _view, int action, KeyEvent event) {
                    if (action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_DONE) {
                        //6.EditText值的取得
                        try {
                            // Same as for the name: the height is stored without a redraw and
                            // applied at the next bind of this row.
                            mCurHeight = editText_Val.getText().toString();
                        } catch (Exception ex) {
                            // Skip
                        }
                        // キーボードを閉じる
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(editText_Val.getWindowToken(), 0);
                            }
                        }, 1000);
                        return true;
                    }
                    return false;
                }
            });
        }

        // 単位
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.alert_rg_units);
        // Unlike name and height, a unit change is written into the row and redrawn at once, and
        // it stays even if the dialog is cancelled. The listener is attached before the switch
        // below, so checking the current unit's button fires it and writes the same unit back.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch(checkedId)
                {
                    case R.id.alert_rb_unit_ft:
                        mCurUnit = C.unitFeet;
                        break;

                    case R.id.alert_rb_unit_in:
                        mCurUnit = C.unitInch;
                        break;

                    case R.id.alert_rb_unit_m:
                        mCurUnit = C.unitMeter;
                        break;

                    default:
                        break;
                }
                // nullでないなら、データ更新、画面更新
                if(mCurUnit != null){
                    // Writes to mCurIndex, the row of the most recently opened dialog.
                    mHeightList.get(mCurIndex).put(C.H_UNIT, mCurUnit);
                    notifyDataSetChanged();
                }
            }
        });

        // 現在の単位のラジオボタンを選択
        switch(Unit){
            // A String switch throws NullPointerException when Unit is null, so every row needs a
            // C.H_UNIT entry.
            case C.unitFeet:
                RadioButton radioButton_ft = (RadioButton)radioGroup.findViewById(R.id.alert_rb_unit_ft);
                radioButton_ft.setChecked(true);
                break;

            case C.unitInch:
                RadioButton radioButton_in = (RadioButton)radioGroup.findViewById(R.id.alert_rb_unit_in);
                radioButton_in.setChecked(true);
                break;

            case C.unitMeter:
                RadioButton radioButton_m = (RadioButton)radioGroup.findViewById(R.id.alert_rb_unit_m);
                radioButton_m.setChecked(true);
                break;

            // A unit that matches none of the buttons leaves none checked. The listener does not
            // fire, so mCurUnit keeps its earlier value.
            default:
                break;
        }

        // OK redraws the list, so getView binds this row again and applies the stored values.
        builder.setPositiveButton(
                mContext.getResources().getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {
                    // Both fields are read here even if unchanged, which replaces any values
                    // stored by Done. getView then changes only the values that differ from the
                    // row's.
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //保存する
                        try {
                            mCurName = editText_Name.getText().toString();
                            mCurHeight = editText_Val.getText().toString();
                        } catch (Exception ex){
                            // Skip
                        }
                        notifyDataSetChanged();

                        dialogInterface.dismiss();
                    }
                });

        // Showing the dialog returns at once. Every result arrives later through the listeners
        // above.
        builder.create().show();
    }
}
