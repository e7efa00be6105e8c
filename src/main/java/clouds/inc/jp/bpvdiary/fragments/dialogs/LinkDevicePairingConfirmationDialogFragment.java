/*
 * Declares a framework DialogFragment subclass with no members, relying on inherited behaviour.
 */
package clouds.inc.jp.bpvdiary.fragments.dialogs;

import android.app.DialogFragment;

public class LinkDevicePairingConfirmationDialogFragment extends DialogFragment
{
}//class
