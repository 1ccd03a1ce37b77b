/*
 * Gives fragments their own title bar and a blocking loading dialog. Subclasses call initTitleBar
 * and setTitleNextImageBtnClickListener once their view exists, and wrap slow work between
 * showProgressDialog and hideProgressDialog. Every view lookup goes through getView(), so calls
 * made before the view is created or after it is destroyed change nothing.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.dialog.AndroidLoadingDialog;

/**
 * Fragment twin of InstallBaseActivity/CustomTitleActivity: the title bar in the fragment's own
 * layout (create_install_titlebar) and the loading dialog.
 */
public class BaseFragment extends Fragment {
    /**
     * Created on the first showProgressDialog and reused after that; while it is still null,
     * hideProgressDialog treats that as nothing to hide.
     */
    private AndroidLoadingDialog loadDialog;

    public Activity getOwnActivity() {
        return getActivity();
    }

    public void initTitleBar(int titleId) {
        initTitleBar(getString(titleId));
    }

    public void initTitleBar(String title) {
        // The title bar is looked up in the fragment's own inflated view, not the activity's, so
        // the layout must contain these ids for anything to change.
        TextView t = getView() == null ? null : (TextView) getView().findViewById(R.id.title);
        if (t != null) {
            t.setText(title);
            t.setVisibility(View.VISIBLE);
        }
        // a tab of the install home: no back button
        View back = getView() == null ? null : getView().findViewById(R.id.back_btn);
        if (back != null) {
            back.setVisibility(View.GONE);
        }
    }

    public void setTitleNextImageBtnClickListener(int resId, View.OnClickListener listener) {
        ImageButton nextBtn = getView() == null ? null : (ImageButton) getView().findViewById(R.id.next_step);
        if (nextBtn != null) {
            nextBtn.setImageResource(resId);
            nextBtn.setVisibility(View.VISIBLE);
            nextBtn.setOnClickListener(listener);
        }
    }

    public void showProgressDialog() {
        if (getActivity() == null)
            return;
        if (loadDialog == null) {
            loadDialog = new AndroidLoadingDialog();
            loadDialog.setHintMsg("加载中");
            loadDialog.setOnTouchOutside(false);
        } else {
            // The reused instance is removed from the activity's fragment manager first, in case
            // it is still added, because showing a dialog fragment that is already added throws.
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.remove(loadDialog);
            ft.commit();
        }
        loadDialog.show(getActivity().getFragmentManager(), "AndroidLoadingDialog");
    }

    public void hideProgressDialog() {
        // getDialog() is null when the dialog was never shown or has been torn down, so dismiss is
        // only called while a dialog exists.
        if (loadDialog != null && loadDialog.getDialog() != null) {
            loadDialog.dismiss();
        }
    }
}
