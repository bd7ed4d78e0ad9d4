/*
 * Provides a base fragment that wires a shared navigation bar (caption, left icon, right icon,
 * right text) found in a subclass's layout and routes taps on it to overridable hooks. It also
 * restores whether the fragment was hidden after recreation and builds timestamped temp file paths
 * in the activity's cache directory. Subclasses must call initNavBar with their root view before
 * any nav bar setter, because the four view fields it fills are what every setter reads.
 */
package org.telegram.Animations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import multi.messenger.pro.R;

public abstract class AbsFragment extends Fragment
{

    /**
     * Bundle key under which onSaveInstanceState stores isHidden(), so that onCreate can hide the
     * fragment again after it is recreated.
     */
    private static final String STATE_IS_HIDDEN = "_is_hidden";
    private TextView navBarCaption;
    private ImageView navBarLeftImage;
    private ImageView navBarRightImage;
    private TextView  navBarRightText;

    /**
     * One listener is shared by all three nav bar views and dispatches on view id to the matching
     * hook; a click from any other id does nothing.
     */
    private View.OnClickListener navBarImageClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.navigation_bar_left_icon:
                    onNavBarLeftButtonClick();
                    break;
                case R.id.navigation_bar_right_icon:
                    onNavBarRightButtonClick();
                    break;
                case R.id.navigation_bar_right_text:
                    onNavBarRightTextClicked();
                    break;
            }
        }
    };

    /**
     * This receiver only forwards the broadcast to onLoggedInQB; onPause unregisters it through
     * LocalBroadcastManager.
     */
    private BroadcastReceiver loggedIn = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            onLoggedInQB();
        }
    };

    /**
     * Called from the loggedIn receiver; empty by default, so subclasses override it to react.
     */
    protected void onLoggedInQB()
    {
        // Override me
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only a restored fragment has a bundle to read the flag from; a newly created one stays
        // shown.
        if (savedInstanceState != null)
        {
            boolean isHidden = savedInstanceState.getBoolean(STATE_IS_HIDDEN, false);
            if (isHidden)
            {
                // A fresh transaction re-applies the hidden state saved in onSaveInstanceState, so
                // a fragment that was hidden before recreation stays hidden.
                getFragmentManager().beginTransaction().hide(this).commit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_HIDDEN, isHidden());
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loggedIn);
    }

    /**
     * Finds the four nav bar views in view and attaches the shared listener to those that exist.
     * setNavBarCaption and setNavBarLeftButtonIcon use their fields without a null check, so the
     * layout must contain those views. The right-side setters skip views the layout lacks.
     */
    protected void initNavBar(@NonNull View view)
    {
        navBarCaption = ButterKnife.findById(view, R.id.navigation_bar_caption);
        navBarLeftImage = ButterKnife.findById(view, R.id.navigation_bar_left_icon);
        navBarRightImage = ButterKnife.findById(view, R.id.navigation_bar_right_icon);
        navBarRightText = ButterKnife.findById(view, R.id.navigation_bar_right_text);

        if (navBarLeftImage != null)
        {
            navBarLeftImage.setOnClickListener(navBarImageClickListener);
        }

        if (navBarRightImage != null)
        {
            navBarRightImage.setOnClickListener(navBarImageClickListener);
        }

        if (navBarRightText != null)
        {
            navBarRightText.setOnClickListener(navBarImageClickListener);
        }
    }

    protected void setNavBarCaption(String caption)
    {
        navBarCaption.setText(caption);
    }

    protected void setNavBarCaption(@StringRes int captionRes)
    {
        navBarCaption.setText(captionRes);
    }

    protected void setNavBarLeftButtonIcon(@DrawableRes int iconRes)
    {
        // A resource id of 0 hides the icon with GONE so it takes no space; any other id shows it
        // with that drawable.
        if (iconRes != 0)
        {
            navBarLeftImage.setVisibility(View.VISIBLE);
            navBarLeftImage.setImageResource(iconRes);
        }
        else
        {
            navBarLeftImage.setVisibility(View.GONE);
        }
    }

    protected void setNavBarRightButtonIcon(@DrawableRes int iconRes)
    {
        if (navBarRightImage != null)
        {
            // Uses the same 0-means-hide rule as the left icon, but a layout without a right icon
            // makes the call a no-op.
            if (iconRes != 0)
            {
                navBarRightImage.setVisibility(View.VISIBLE);
                navBarRightImage.setImageResource(iconRes);
            }
            else
            {
                navBarRightImage.setVisibility(View.GONE);
            }
        }
    }

    protected void setNavBarRightTextEnabled(boolean isEnabled)
    {
        if (navBarRightText != null)
        {
            navBarRightText.setEnabled(isEnabled);
        }
    }

    protected void setNavBarRightText(@StringRes int textRes)
    {
        if (navBarRightText != null)
        {
            // A resource id of 0 hides the text; any other id shows it and sets that string.
            if (textRes != 0)
            {
                navBarRightText.setVisibility(View.VISIBLE);
                navBarRightText.setText(textRes);
            }
            else
            {
                navBarRightText.setVisibility(View.GONE);
            }
        }
    }

    protected void onNavBarLeftButtonClick()
    {
        // Override me
    }

    protected void onNavBarRightButtonClick()
    {
        // Override me
    }

    protected void onNavBarRightTextClicked()
    {
        // Override me
    }

    /**
     * Returns true once the fragment has no activity or its view is gone, letting callers skip UI
     * work after an async result.
     */
    protected boolean isFinished()
    {
        return getActivity() == null || getView() == null;
    }

    /**
     * Builds path + "/" + fileName, or just "/" + fileName when path is null or empty. It creates
     * the file if it is absent and makes it writable for all users, then returns the path. An
     * IOException is only printed, so the path comes back even if the file could not be created.
     */
    private String getFullFileName(String path, String fileName)
    {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(path))
        {
            builder.append(path);
        }

        builder.append("/").append(fileName);

        String resultFileName = builder.toString();

        // Create the file if missing and make it writable for everyone
        File file = new File(resultFileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            file.setWritable(true, false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultFileName;
    }

    protected String generateTempUploadFileName(String extension)
    {
        // Uses second precision with Locale.US so the digits stay ASCII; two calls within the same
        // second produce the same name, e.g. "UPLOAD_<yyyyMMdd_HHmmss>.img" twice.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "UPLOAD_" + timeStamp + "." + extension;
    }

    protected String generateTempImageFileName()
    {
        // getActivity() must be non-null here, so call this only while attached (see isFinished).
        return getFullFileName(getActivity().getCacheDir().getPath(), generateTempUploadFileName("img"));
    }

    protected String generateTempAudioFileName()
    {
        // Audio files get the "mp4" extension and use the same cache directory and attach
        // requirement as images.
        return getFullFileName(getActivity().getCacheDir().getPath(), generateTempUploadFileName("mp4"));
    }
}
