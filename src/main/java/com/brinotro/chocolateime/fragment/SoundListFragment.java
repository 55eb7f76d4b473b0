/*
 * Shows a list of sounds that the user can select, buy, download and delete, while subclasses
 * decide paid mode, fetch the list and build the player. onResume calls refreshSounds, which runs
 * a LoadSoundsTask through ProtocolRunner. The task creates the shared soundManager once under
 * loadLock, fetches the sounds and stores the player's readiness in busy. SoundListAdapter draws
 * each row's button from the sound's state and from downloadingId, which startDownload sets just
 * before it redraws the row. showBuyDialog offers a purchase, purchaseSound sends it as a
 * ShopBuyRequest, and finishDownload applies a sound, points the player at it and plays.
 */
package com.brinotro.chocolateime.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.account.Resource;
import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.chocolateime.adapter.HolderAdapter;
import com.brinotro.chocolateime.sound.SoundPlayer;
import com.brinotro.chocolateime.net.request.ShopBuyRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.task.BroadcastTask;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.octopusime.R;

import java.util.List;

/**
 * Subclasses supply isPaidMode, fetchSounds and createSoundManager; everything else, including
 * dialogs, downloads and row rendering, is shared here.
 */
public abstract class SoundListFragment extends BaseFragment {

    /**
     * Holds the delete confirmation that is open or was last opened, so showDeleteDialog can
     * dismiss it before building a new one.
     */
    CustomDialog confirmDialog;
    /**
     * Starts at -1, which matches no list position.
     */
    int touchedPosition = -1;

    /**
     * Cancellable task to load sounds
     */
    LoadSoundsTask loadTask;
    View loadingView;
    protected ListView listView;
    protected SoundListAdapter adapter;

    GestureDetector gestureDetector;
    /**
     * Id of the sound that startDownload last started; updateButton compares each row's id with
     * it. TextUtils.equals treats two nulls as equal, so while this is null a sound with a null id
     * also reads as downloading.
     */
    String downloadingId;

    private static final int MSG_LOAD = 1;
    /**
     * Delayed message whose handling clears busy.
     */
    private static final int MSG_RESET_BUSY = 2;



    /**
     * Consumes only MSG_RESET_BUSY and returns true for it; any other what value returns false and
     * is left unhandled here.
     */
    Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
            case MSG_RESET_BUSY:
                busy = false;
                return true;
            }
			return false;
		}
	});

    /**
     * Created lazily inside LoadSoundsTask and released in onDestroy. It stays null until the
     * first load runs, so finishDownload depends on a load having completed.
     */
    protected SoundPlayer soundManager;
    /**
     * Set by LoadSoundsTask to the player's readiness, and cleared by finishDownload and by the
     * MSG_RESET_BUSY message.
     */
    boolean busy = false;
    /**
     * Guards the lazy creation of soundManager so that two load tasks cannot each build a player.
     */
    private final Object loadLock = new Object();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sound_list_fragment, container, false);

        // find all UI widgets

        loadingView = view.findViewById(R.id.sound_loading_view);
        // The loading view stays hidden until refreshSounds finds the adapter empty.
        loadingView.setVisibility(View.GONE);
        gestureDetector = new GestureDetector(getActivity(), new SoundGestureListener(this));
        listView = (ListView) view.findViewById(R.id.sound_list);

        // create adapter
        adapter = new SoundListAdapter(getBaseActivity());

        // binding adapter
        listView.setAdapter(adapter);

        listView.setOnTouchListener(new SoundTouchListener(this));

        return view;
    }

    /**
     * Display dialog to inform user to buy the sound.
     * 
     * @param sound the sound user wants to buy.
     */
    void showBuyDialog(final Resource sound) {
        // Does nothing at all while LatinIME.isLocked() is true or the activity is no longer
        // alive.
        if(LatinIME.isLocked() || !isActivityAlive()){
            return;
        }
        if (!NetworkState.isConnected()) {
            showToast(R.string.theme_selection_no_network, Toast.LENGTH_SHORT);
            return;
        }

        // Without an account there is no score to compare with the price, so no dialog is shown.
        Account account = Account.getInstance();
        if (account == null) {
            return;
        }

        CustomDialog dialog = new CustomDialog(getBaseActivity());

        long total = account.getTotalScore();
        // A total equal to the price counts as enough. Example: total 120 and price 100 gives the
        // product-info text; total 80 gives the insufficient-points text.
        boolean enough = total >= sound.getCurrentPrice();

        String info;
        if (enough) {
            info = getString(R.string.buy_dialog_product_info_format, sound.getName(),
                    sound.getCurrentPrice(), total);
        } else {
            info = getString(R.string.buy_dialog_insufficient_point_format, sound.getName(),
                    sound.getCurrentPrice(), total);
        }

        dialog.setTitle(R.string.buy_dialog_title);
        dialog.showMessage(info);

        // Only an affordable sound gets a positive button.
        if (enough) {
            //买
            dialog.setPositiveButton(R.string.buy_dialog_button_buy,
                    new SoundDeleteListener(this, sound));
        }

        // The single closing button reads Cancel when a purchase is possible and OK when the
        // dialog only reports too few points.
        dialog.setNegativeButton(enough
                ? R.string.cancel
                        : R.string.ok, new CloseDialogListener(this, dialog));
        dialog.show();
    }

    /**
     * Purchase the sound.
     * 
     * @param sound the sound user wants to buy.
     */
    final void purchaseSound(Resource sound) {
        if (!isActivityAlive()) {
            return;
        }

        // The request uses the sound's product id, not its id; BuyResultCallback receives this
        // fragment and the sound.
        ProtocolRunner.ProtocolThread th = ProtocolRunner.start(new ShopBuyRequest(
                sound.getProductId()), new BuyResultCallback(this, sound));

        // The progress dialog is handed the protocol thread th that carries the request.
        getBaseActivity().showProgressWithCallback(R.string.buy_dialog_processing, th);
    }

    /**
     * Finish download process and apply downloaded sound.
     * 
     * @param sound the sound downloaded.
     */
    final void finishDownload(Resource sound) {
        // An already selected sound is only replayed. Any other sound is applied, the list is
        // redrawn so the check mark moves, and the player is switched to it before playing.
        if (!sound.isSelected()) {
            sound.apply();
            adapter.notifyDataSetChanged();
            soundManager.setSource(sound);
            busy = false;

            // Posts a second reset of busy through the handler, 100 ms later.
            handler.sendEmptyMessageDelayed(MSG_RESET_BUSY, 100);



        }
        // Plays on every call, whether or not the sound was just applied, so soundManager must
        // already exist.
        soundManager.playSounds();
    }

    /**
     * Get target item view on touch position, including hidden item.
     * 
     * @param position the touch position of ListView.
     * @param listView the ListView to request information.
     * @return the touched item view.
     */
    View getItemViewAt(int position, ListView listView) {
        // last is the adapter position of the last visible child. Example: first 5 with 4 children
        // gives last 8, so position 7 maps to getChildAt(2).
        int first = listView.getFirstVisiblePosition(), last =
            first + listView.getChildCount() - 1;

        // A position outside the visible range gets a freshly built view from the adapter with no
        // convertView. That view is not attached to the list, so changes to it do not appear on
        // screen.
        return position >= first && position <= last
                ? listView.getChildAt(position - first)
                : listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Opens a delete confirmation only in paid mode, and only for a sound that is not local, is
     * available and is not selected. For any other sound it just turns off the adapter's delete
     * mode if it is on.
     */
    void showDeleteDialog(View itemView, Resource sound) {
        if (!isActivityAlive()) {
            return;
        }

        if (isPaidMode() && !sound.isLocal() && sound.isAvailable() && !sound.isSelected()) {
            // Dismisses any confirmation that is still showing so only one of this fragment's
            // confirmations is on screen.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }

            confirmDialog = new CustomDialog(getActivity());
            confirmDialog.setTitle(R.string.sound_selection_delete_title);
            confirmDialog.showMessage(getString(R.string.sound_selection_delete_message,
                    sound.getTypeName(), sound.getName()));

            confirmDialog.setPositiveButton(R.string.ok, new SoundDeleteConfirmListener(this, sound,
                    itemView));
            confirmDialog.setNegativeButton(R.string.cancel, new CloseSoundDialogListener(this));
            confirmDialog.show();
        } else if (adapter.isDeleteMode()) {
            adapter.setDeleteMode(false);
        }
    }

    final void startDownload(View itemView, Resource sound) {
        if (!isActivityAlive()) {
            return;
        }

        // With no network only a toast is shown; downloadingId and the row's button stay
        // unchanged.
        if (!NetworkState.isConnected()) {
            showToast(R.string.sound_selection_no_network, Toast.LENGTH_SHORT);
        } else {
            // The item view's tag is cast to SoundItemViewHolder, so any other tag throws here.
            SoundItemViewHolder viewHolder = (SoundItemViewHolder) itemView.getTag();

            // Set before updateButton so the row reads "downloading" at once. Only one id is held,
            // so a later download replaces it and the earlier row loses that label on its next
            // redraw.
            downloadingId = sound.getId();
            adapter.updateButton(viewHolder, sound);
            sound.load(new SoundDownloadCallback(this));
        }
    }

    /**
     * Refresh all sounds data on view.
     * 
     * @param syncUserData   indicate if user data should sync.
     * @param forceRefresh   indicate if perform refresh to server.
     */
    void refreshSounds(boolean syncUserData, boolean forceRefresh) {
        // A new load starts only when the fragment is attached and loadTask is null or cancelled;
        // otherwise the call is ignored.
        if (!isAttached()
            || (loadTask != null && !loadTask.isCancelled())) {
            return;
        }

        // syncUserData reaches fetchSounds through the task's refresh flag, while forceRefresh
        // goes only to SoundListLoadCallback.
        loadTask = new LoadSoundsTask(syncUserData);
        runTask(ProtocolRunner.start(loadTask, new SoundListLoadCallback(this, syncUserData,
                forceRefresh)));

        // The spinner replaces the list only when no rows are shown yet; a refresh over existing
        // rows leaves them visible.
        if (adapter != null && adapter.getCount() <= 0) {
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming always syncs user data; a forced server refresh happens only outside paid mode.
        refreshSounds(true, !isPaidMode());
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onHidden() {
        super.onHidden();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // soundManager is null if no load has run, because only LoadSoundsTask creates it.
        if (soundManager != null) {
            soundManager.release();
        }
    }

    /**
     * True enables the delete dialog and turns off the forced refresh in onResume.
     */
    protected abstract boolean isPaidMode();

    /**
     * Called from LoadSoundsTask.execute with the task's refresh flag; any exception propagates
     * out of execute.
     */
    protected abstract List<Resource> fetchSounds(boolean syncUserData) throws Exception;

    /**
     * Called only while soundManager is null and under loadLock. Nothing shown resets
     * soundManager, so this runs at most once per fragment.
     */
    protected abstract SoundPlayer createSoundManager();

    class SoundListAdapter extends HolderAdapter<Resource> {

        private final int normalColor;
        private final int disabledColor;
        private final int highlightColor;
        private static final int VIEW_TYPE_ITEM = 0;
        private static final int VIEW_TYPE_LABEL = 1;

        public SoundListAdapter(BaseActivity activity) {
            super(activity);
            // The button colours are read once from the application context and reused on every
            // bind.
            normalColor = ChocolateIME.appContext.getResources().getColor(
                    R.color.sound_selection_item_button);
            disabledColor = ChocolateIME.appContext.getResources().getColor(
                    R.color.sound_selection_item_button_disable);
            highlightColor = ChocolateIME.appContext.getResources().getColor(
                    R.color.sound_selection_item_button_highlight);
        }

        @Override
        protected Holder createViewHolder(int position, ViewGroup parent, LayoutInflater inflater) {
            return createItemHolder(position, parent, inflater);
        }

        private boolean deleteMode;

        /**
         * Redraws every row, because delete mode changes the button of each available remote
         * sound.
         */
        public void setDeleteMode(boolean deleteMode) {
            this.deleteMode = deleteMode;
            notifyDataSetChanged();
        }

        /**
         * True when any row is a remote, for-sale, available and unselected sound, the rows that
         * show Delete in delete mode unless they are downloading.
         */
        public boolean hasDownloadedSound() {
            for (Resource sound : items) {
                if (sound.isForSale2() && !sound.isLocal() && !sound.isSelected() && sound.isAvailable()) {
                    return true;
                }
            }
            return false;
        }

        public boolean isDeleteMode() {
            return deleteMode;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Resource item = (Resource) getItem(position);
            String id = item.getId();

            // A null id counts as a normal sound; only ids with the label prefix, such as those of
            // LabelSoundItem, become label rows.
            if (id == null) {
                return VIEW_TYPE_ITEM;
            }

            return id.startsWith(LabelSoundItem.LABEL_PREFIX)
                    ? VIEW_TYPE_LABEL
                    : VIEW_TYPE_ITEM;
        }

        protected SoundItemViewHolder createItemHolder(int position, ViewGroup parent,
                LayoutInflater inflater) {
            int viewType = getItemViewType(position);

            // The view type is passed to the holder in place of a list position, and
            // bindViewHolder later reads it back from holder.position.
            SoundItemViewHolder holder = new SoundItemViewHolder(viewType);

            holder.rootView = inflater.inflate(viewType == VIEW_TYPE_ITEM
                    ? R.layout.sound_list_item
                    : R.layout.sound_list_label_item, parent, false);
            holder.nameView = (TextView) holder.rootView.findViewById(R.id.sound_name);
            holder.checkView = (ImageView) holder.rootView.findViewById(R.id.sound_check);
            holder.buttonView = (TextView) holder.rootView.findViewById(R.id.sound_button);

            return holder;
        }

        @Override
        protected void bindViewHolder(int position, Holder holder) {
            SoundItemViewHolder viewHolder = (SoundItemViewHolder) holder;
            Resource sound = (Resource) getItem(position);

            viewHolder.nameView.setText(sound.getName());

            // holder.position holds the view type here, so label rows get only their name and
            // their button and check views are left alone.
            if (holder.position == VIEW_TYPE_ITEM) {
                updateButton(viewHolder, sound);
                viewHolder.checkView.setVisibility(sound.isSelected()
                        ? View.VISIBLE
                        : View.GONE);
            }
        }

        void updateButton(SoundItemViewHolder holder, Resource sound) {
            if (holder == null || sound == null) {
                return;
            }

            // Only remote sounds that are for sale get a button; local or not-for-sale sounds hide
            // it.
            if (sound.isForSale2() && !sound.isLocal()) {
                boolean enable = sound.isAvailable();
                boolean downloading =
                    TextUtils.equals(downloadingId, sound.getId());
                boolean selected = sound.isSelected();

                String text;
                int icon = 0;
                int textColor;
                // The disabled background is the default and stays for the downloading, downloaded
                // and delete states of the button.
                int bgResId = R.drawable.sound_selection_list_button_bg_disabled;

                // Downloading takes precedence, then availability decides. Example: an available,
                // unselected sound in delete mode reads Delete in the highlight colour, while the
                // same sound when selected reads Downloaded in the disabled colour.
                if (downloading) {
                    text = getString(R.string.sound_selection_item_downloading);
                    textColor = disabledColor;
                } else if (enable) {
                    if (deleteMode && !selected) {
                        text = getString(R.string.delete);
                        textColor = highlightColor;
                        bgResId = R.drawable.sound_selection_list_button_bg_highlight;
                    } else {
                        text = getString(R.string.sound_selection_item_downloaded);
                        textColor = disabledColor;
                    }
                } else {
                    // A sound that must be bought shows a coin icon beside its price, so price 30
                    // shows "30"; otherwise a plain download label is used.
                    if (sound.needBuy()) {
                        icon = R.drawable.ic_coins;
                        text = String.valueOf(sound.getCurrentPrice());
                    } else {
                        text = getString(R.string.sound_selection_item_download);
                    }

                    // In delete mode, sounds not yet downloaded keep the disabled background and
                    // colour, so only the Delete buttons stand out.
                    if (!deleteMode) {
                        bgResId = R.drawable.sound_selection_list_button_bg;
                    }
                    textColor = deleteMode ? disabledColor : normalColor;
                }

                // An icon of 0 removes any coin left on a recycled row.
                holder.buttonView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                holder.buttonView.setText(text);
                holder.buttonView.setTextColor(textColor);
                holder.buttonView.setBackgroundResource(bgResId);
                holder.buttonView.setVisibility(View.VISIBLE);
            } else {
                holder.buttonView.setVisibility(View.GONE);
            }
        }
    }

    static class SoundItemViewHolder extends HolderAdapter.Holder {

        View rootView;
        TextView nameView;
        ImageView checkView;
        TextView buttonView;

        /**
         * createItemHolder passes the row's view type here, not a list position.
         */
        public SoundItemViewHolder(int position) {
            super(position);
        }

        @Override
        protected View getRootView() {
            return rootView;
        }
    }

    /**
     * To load all sounds asynchronously.
     */
    class LoadSoundsTask extends BroadcastTask {
        /**
         * Passed to fetchSounds as its syncUserData argument.
         */
        private boolean refresh;
        /**
         * Filled by execute and null until the fetch has returned.
         */
        public List<Resource> soundList;

        public LoadSoundsTask(boolean refresh) {
            super();
            this.refresh = refresh;
        }

        @Override
        public void execute() throws Exception {
            // checkCancelled runs before each step, so a cancel is checked before player creation,
            // before fetching and before the readiness check.
            checkCancelled();
            synchronized (loadLock) {
                if (soundManager == null) {
                    soundManager = createSoundManager();
                }
            }
            checkCancelled();
            soundList = fetchSounds(refresh);
            checkCancelled();
            // busy takes the player's readiness, so it is true after a load whenever the player
            // reports ready.
            busy = soundManager.isReady();
        }
    }

	/**
	 * A header row in the list: its id carries the label prefix, so the adapter gives it the label
	 * layout. It never reports being selected, and applying it does nothing.
	 */
	protected static class LabelSoundItem extends Resource {
        private static final String LABEL_PREFIX = "OCTLabel_";

        public LabelSoundItem(String label) {
            setName(label);
        }

        @Override
        public boolean isSelected() {
            return false;
        }

        @Override
        public void apply() {
        }

        @Override
        public String getId() {
            // Example: a label named "Free" gets the id "OCTLabel_Free".
            return LABEL_PREFIX + getName();
        }

    }

}
