/*
 * Click handler attached to the indicator, edit and delete controls of one custom-word row. It
 * dispatches on the clicked view's id to toggle the row's expansion, start editing that word, or
 * ask for confirmation before deleting it. Clicks are ignored while the activity is in editing
 * mode.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.account.ProfileEntry;
import com.brinotro.octopusime.R;

class CustomWordItemActionListener implements View.OnClickListener {

        /**
         * The position is captured once, at construction. It is used as the index into
         * adapter.words when a click arrives.
         */
        CustomWordItemActionListener(CustomWordActivity.WordAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // 编辑状态下不处理点击
            if (adapter.outer.editing) {
                return;
            }
            switch (v.getId()) {
                case R.id.custom_word_item_indicator_id:
                    // 选择当前词
                    adapter.outer.toggleItemExpansion(position);
                    break;
                case R.id.custom_word_item_edit_id:
                    // 编辑当前词
                    ProfileEntry entry = adapter.words.get(position);
                    adapter.outer.startEditing(entry, position);
                    break;
                case R.id.custom_word_item_delete_id:
                    // 删除当前词
                    CustomDialog dialog = new CustomDialog(adapter.outer);
                    dialog.setTitle(R.string.delete);
                    dialog.showMessageRes(R.string.confirm_delete);
                    dialog.setPositiveButton(R.string.ok, new ConfirmDeleteListener(this));
                    dialog.setNegativeButton(R.string.cancel, new CancelDeleteListener(this));
                    dialog.show();
                    break;
                default:
                    break;
            }
        }

        final CustomWordActivity.WordAdapter adapter;
        final int position;
    }
