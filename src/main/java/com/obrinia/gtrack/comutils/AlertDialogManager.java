/*
 * Builds and shows an alert with the given title and message; the status flag counts only by being
 * non-null, which adds an OK button.
 */
package com.obrinia.gtrack.comutils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);


        // Setting OK Button
        if (status != null)
            alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
            // The listener does nothing, so OK only closes the dialog by the dialog's default
            // behaviour.
            public void onClick(DialogInterface dialog, int which) {

            }
        }

        );


        // Showing Alert Message
        alertDialog.show();
    }
}
