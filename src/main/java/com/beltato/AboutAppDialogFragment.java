/*
 * Builds the About dialog. The version name and version code come from the package info of
 * com.beltato, and the build date comes from the APK; each is shown after its label string. If a
 * lookup fails, the dialog falls back to "0", 0 and "unexpected error" and still opens.
 */
package com.beltato;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AboutAppDialogFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_about, null, false);
        TextView tvVersion = (TextView)v.findViewById(R.id.tvVersion);
        TextView tvRevision = (TextView)v.findViewById(R.id.tvRevision);
        TextView tvDate = (TextView)v.findViewById(R.id.tvDate);
        
        // These defaults stay if the package lookup fails.
        int versionCode = 0;
        String version = "0";
        try
        {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    "com.beltato", 0);
            versionCode = info.versionCode;
            version = info.versionName;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
        }

        // The build date is taken from the timestamp of this APK entry
        final String dexFilename = "classes.dex";
        String dateText = "unexpected error";
        try
        {
            // sourceDir is the path of the installed APK, opened as a zip to read one entry's
            // modification time.
            final ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo( getActivity().getPackageName(), 0);
            final ZipFile zf = new ZipFile(ai.sourceDir);
            final ZipEntry ze = zf.getEntry(dexFilename);
            // Any failure here, a missing entry included, is caught below and leaves the fallback
            // text.
            long time = ze.getTime();
            zf.close();
            // Formatted with the default locale's short date and time pattern.
            dateText = SimpleDateFormat.getInstance().format(new Date(time));
        } catch (Exception ex)
        {
        }

        tvVersion.setText(getActivity().getString(R.string.version) + " " + version);
        tvRevision.setText(getActivity().getString(R.string.revision) + " " + String.valueOf(versionCode));
        tvDate.setText(getActivity().getString(R.string.date)+ " " +dateText);

        
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.about)
            .setView(v)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                             // OK only closes the dialog.
                             dismiss();
                        } }).create();
    }

}
