/*
 * Starts MyFileManager for a result and puts the returned path into the et field. The second
 * button closes this screen with result code 1 and no data.
 */
package com.file.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class uploadActivity extends Activity {
  public static final int FILE_RESULT_CODE=1;
  private EditText et;
  private static final String SUCCESS = "success";
  private EditText remark;
  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.uploadactivity);

    et= (EditText) findViewById(R.id.et);
    remark =(EditText) findViewById(R.id.remark);

    ((Button) findViewById(R.id.uploadbutton1)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent2=new Intent(uploadActivity.this,MyFileManager.class);
        // The request code lets onActivityResult tell this reply apart from any other.
        startActivityForResult(intent2, FILE_RESULT_CODE);
      }
    });

    ((Button) findViewById(R.id.uploadbutton2)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
       // Sets only a result code; the caller receives no data intent.
       uploadActivity.this.setResult(FILE_RESULT_CODE);
        finish();
      }
    });

  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the request code is checked, not resultCode. A picker closed through back() delivers
    // null data, so these null checks leave et unchanged.
    if (FILE_RESULT_CODE == requestCode) {
      if (data != null) {
        Bundle b = data.getExtras();
        if (b != null) {
          et.setText(b.getString("file"));
        }
      }
    }
  }


  private void showToast(CharSequence msg) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }
}
