/*
 * Contact screen with phone and email buttons. The phone button logs the action and asks for
 * confirmation, then requests CALL_PHONE through PermissionHelper; the permission callback places
 * the call. The email button opens a chooser for a mailto message whose subject holds the app
 * version and whose body lists the device model and Android version.
 */
package nz.co.selvevan.agent.android.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.BaseFragment;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.helpers.DialogHelper;
import nz.co.selvevan.agent.android.helpers.PermissionHelper;
import nz.co.selvevan.agent.android.helpers.TextFormatter;
import nz.co.selvevan.agent.android.api.UserActionReporter;
import nz.co.selvevan.agent.android.api.callbacks.ResultCallback;

public class ContactUsFragment extends BaseFragment implements View.OnClickListener
{
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState)
  {
    View contentView = inflater.inflate(R.layout.fragment_contact_us, container, false);

    contentView.findViewById(R.id.button_phone).setOnClickListener(this);
    contentView.findViewById(R.id.button_email).setOnClickListener(this);

    return contentView;
  }

  private void showCallDialog()
  {
    UserActionReporter.getInstance().trackAction(getActivity(), "agent",
      "call", "ContactUs");
    // The positive button starts the permission request; the negative button has no listener, so
    // it only dismisses the dialog.
    DialogHelper.showConfirmDialog(getActivity(), R.string.call_home, R.string.call, (dialog, which) ->
    {
      // 5 is the permission request code for the phone call
      PermissionHelper.requestPermission((BaseActivity) getActivity(),
        Manifest.permission.CALL_PHONE,
        R.string.storage_permission_deny_message, 5,
        new ResultCallback<Void>() {
        @Override
        public void onResult(Void result)
        {
          callSupport();
        }
      });
    }, R.string.cancel, null);
  }

  private void emailSupport()
  {
    UserActionReporter.getInstance().trackAction(getActivity(), "agent",
      "email", "ContactUs");
    // The localized help string becomes the last word of the subject.
    sendEmail("agenthelp@support.example", getResources().getString(R.string.help));
  }

  private void sendEmail(String recipientEmail, String type)
  {
    // Stays empty if the package lookup fails, and the email is still sent with a double space in
    // its subject.
    String appVersion = "";
    try
    {
      appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
                                                                    0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    String subject = "Premium Agent App: Android " + appVersion + " " + type;
    String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
    // The code name is the VERSION_CODES field whose value is this device's SDK level.
    String codeName = "";
    // If several constants match the SDK level, the last one returned by getFields wins; if none
    // match, the code name stays empty.
    for (java.lang.reflect.Field field : Build.VERSION_CODES.class.getFields())
    {
      try
      {
        if (field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT)
        {
          codeName = field.getName();
        }
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }
    }
    String androidVersion = Build.VERSION.RELEASE + " " + codeName;
    // The leading blank lines leave space for the user's message above the device details.
    String message = "\n\n\n\n--\nDevice: " + deviceName +
        "\nAndroid Version: " + androidVersion +
        "\nLogged in: yes";

    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.parse("mailto:" + recipientEmail));
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    emailIntent.putExtra(Intent.EXTRA_TEXT, message);

    try
    {
      startActivity(Intent.createChooser(emailIntent,
                                         "Send Email"));
    }
    catch (android.content.ActivityNotFoundException ex)
    {
      Toast.makeText(getActivity(), "There are no email clients installed.",
        Toast.LENGTH_SHORT).show();
    }
  }

  private void callSupport()
  {
    // ACTION_CALL dials directly and needs CALL_PHONE; a SecurityException is caught and ignored,
    // so without the permission nothing happens.
    Intent intent = new Intent(Intent.ACTION_CALL,
                               Uri.parse(TextFormatter.toTelUri("045550100")));
    try
    {
      getActivity().startActivity(intent);

    }
    catch (SecurityException e)
    {
    }
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.button_phone:
        showCallDialog();
        break;
      case R.id.button_email:
        emailSupport();
        break;
    }
  }
}
