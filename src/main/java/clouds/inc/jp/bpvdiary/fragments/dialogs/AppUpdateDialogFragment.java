/*
 * Shows a frameless dialog with an update message and a button that opens an update address in
 * whatever app handles it. newInstance stores both strings in the fragment arguments, where they
 * survive recreation. onViewCreated reads the message and onClick reads the address. onStart sizes
 * and dims the window once the dialog exists, and pressing the button never dismisses the dialog.
 */
package clouds.inc.jp.bpvdiary.fragments.dialogs;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

public class AppUpdateDialogFragment extends DialogFragment
    implements View.OnClickListener
{
    private Button mBtnUpdateVersion;

    public static AppUpdateDialogFragment newInstance(String updateUrl, String message)
    {
        AppUpdateDialogFragment versionDialogFragment = new AppUpdateDialogFragment();
        Bundle      bundle = new Bundle();
        bundle.putString(UPDATE_URL_INTENT_EXTRA, updateUrl);
        bundle.putString(UPDATE_MESSAGE_INTENT_EXTRA, message);
        versionDialogFragment.setArguments(bundle);

        return versionDialogFragment;
    }

    /**
     * These argument keys are shared by newInstance and the readers below, and changing one side
     * alone makes the reader fall back to an empty string.
     */
    public static final String UPDATE_URL_INTENT_EXTRA = "update_url";
    public static final String UPDATE_MESSAGE_INTENT_EXTRA = "message";
    public static final String TAG = AppUpdateDialogFragment.class.getSimpleName();

    @Override
    public void onStart()
    {
        super.onStart();

        try
        {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Dims the screen behind the dialog by 70 percent, and FLAG_DIM_BEHIND is what makes
            // dimAmount take effect.
            params.dimAmount = 0.7f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Width is the screen width minus 50dp in pixels; for example, a 1080px screen at
            // density 3.0 gives 1080 - 150 = 930px.
            params.width = size.x - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    getActivity().getResources().getDisplayMetrics());

            window.setAttributes(params);
        }
        catch ( Exception pException )
        {
            // Any failure here, such as a null dialog or activity, is printed and the window keeps
            // its default size.
            pException.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Removes the default dialog frame so the inflated layout supplies the whole appearance.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_version, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mBtnUpdateVersion = (Button) view.findViewById(R.id.btn_update_version);

        mBtnUpdateVersion.setOnClickListener(this);

        String message = getArguments().getString(UPDATE_MESSAGE_INTENT_EXTRA, "");
        TextView textViewMessage = (TextView) view.findViewById(R.id.text_update_version_message);
        textViewMessage.setText(message);
    }

    @Override
    public void onClick(View v)
    {
        int pressedViewId = v.getId();

        if ( pressedViewId == R.id.btn_update_version )
        {
            // An absent key yields an empty address, and any exception from parsing or launching
            // is printed below while the dialog stays open.
            String url = getArguments().getString(UPDATE_URL_INTENT_EXTRA, "");

            BPVDiaryLogging.debug("AppUpdateDialogFragment.onclick url = " + url);
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
