/*
 * Click handler that opens an email composer with a fixed recipient, a subject from resources and
 * a body carrying the host activity's version info; if no app accepts it, a short toast appears
 * instead.
 */
package com.calvoto.ahorro.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.calvoto.ahorro.R;

class AboutEmailListener implements View.OnClickListener {
    final SettingAbout about;

    AboutEmailListener(SettingAbout about) {
        this.about = about;
    }

    @Override
    public void onClick(View view) {
        Intent send = new Intent(android.content.Intent.ACTION_SEND);
        String[] to = {"feedback@mail.example"};
        send.putExtra(Intent.EXTRA_EMAIL, to);
        send.putExtra(Intent.EXTRA_SUBJECT,
                about.getResources().getString(R.string.email_title));
        send.putExtra(Intent.EXTRA_TEXT,
                ("\nMy Android Phone information:" + "\n")
                        + about.getVersionInfo());
        // The message/rfc822 type asks for apps that handle email messages.
        send.setType("message/rfc822");
        // startActivity throws ActivityNotFoundException when nothing can take the intent, so it
        // is caught rather than letting the click crash the activity.
        try {
            about.startActivity(send);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(about,
                    "Error",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
