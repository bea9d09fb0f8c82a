/*
 * Lets the user choose a notification sound for each of four sender categories (superior, same
 * level, junior, others) and stores the choices in UserManager. bindViews shows the stored sound
 * names and makes each row clickable. onClick opens the sound list with a title and the current
 * name, tagging the category with request codes 1 to 4. onActivityResult maps the same code back
 * to the matching UserManager setters and on-screen label, so the codes in these two methods must
 * stay paired.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.UserManager;

public class NoticeBellActivity extends BaseActivity implements View.OnClickListener {
  private RelativeLayout superiorLayout, equativeLayout, juniorLayout, othersLayout;
  private TextView superiorName, equativeName, juniorName, othersName;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notice_bell);
    // The base class initView runs before titleBar is used on the next line.
    super.initView();
    titleBar.setTitle("通知铃声");
    bindViews();
  }

  private void bindViews() {
    superiorLayout = (RelativeLayout) findViewById(R.id.activity_notice_bell_rl_superior);
    equativeLayout = (RelativeLayout) findViewById(R.id.activity_notice_bell_rl_equative);
    juniorLayout = (RelativeLayout) findViewById(R.id.activity_notice_bell_rl_junior);
    othersLayout = (RelativeLayout) findViewById(R.id.activity_notice_bell_rl_others);
    superiorName = (TextView) findViewById(R.id.activity_notice_bell_tv_superior_name);
    equativeName = (TextView) findViewById(R.id.activity_notice_bell_tv_equative_name);
    juniorName = (TextView) findViewById(R.id.activity_notice_bell_tv_junior_name);
    othersName = (TextView) findViewById(R.id.activity_notice_bell_tv_others_name);

    superiorLayout.setOnClickListener(this);
    equativeLayout.setOnClickListener(this);
    juniorLayout.setOnClickListener(this);
    othersLayout.setOnClickListener(this);
    // The labels are filled from UserManager each time the screen is created, so they show choices
    // saved earlier.
    UserManager userManager = UserManager.getInstance();
    String superiorString = userManager.getSuperiorBell();
    superiorName.setText(superiorString);
    String equativeString = userManager.getEquativeBell();
    equativeName.setText(equativeString);
    String juniorString = userManager.getJuniorBell();
    juniorName.setText(juniorString);
    String otherString = userManager.getOthersBell();
    othersName.setText(otherString);
  }

  @Override public void onClick(View v) {
    Intent intent = new Intent(this, NoticeBellListActivity.class);
    // The value stays -1 only for a click from a view outside the switch; a negative request code
    // makes startActivityForResult return no result.
    int requestCode = -1;
    UserManager userManager = UserManager.getInstance();
    switch (v.getId()) {
      case R.id.activity_notice_bell_rl_superior:
        String superiorString = userManager.getSuperiorBell();
        intent.putExtra("title", "上级");
        // The list screen receives the category's current sound name under "default" and a
        // category label under "title".
        intent.putExtra("default", superiorString);
        requestCode = 1;
        break;
      case R.id.activity_notice_bell_rl_equative:
        String equativeString = userManager.getEquativeBell();
        intent.putExtra("title", "本级");
        intent.putExtra("default", equativeString);
        requestCode = 2;
        break;
      case R.id.activity_notice_bell_rl_junior:
        String juniorString = userManager.getJuniorBell();
        intent.putExtra("title", "下级");
        intent.putExtra("default", juniorString);
        requestCode = 3;
        break;
      case R.id.activity_notice_bell_rl_others:
        String otherString = userManager.getOthersBell();
        intent.putExtra("title", "其他");
        intent.putExtra("default", otherString);
        requestCode = 4;
        break;
    }
    startActivityForResult(intent, requestCode);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A result with no Intent leaves every setting unchanged; resultCode is not checked, so any
    // returned Intent is applied.
    if (data != null) {
      UserManager userManager = UserManager.getInstance();
      int resource;
      String title = data.getStringExtra("select");
      // Falls back to R.raw.notice1 when the list returns no "selectResource".
      resource = data.getIntExtra("selectResource", R.raw.notice1);
      // With no "select" name, both the name and the sound reset to "notice" and R.raw.notice1,
      // overriding any returned resource so the label and the sound stay matched.
      if (title == null) {
        title = "notice";
        resource = R.raw.notice1;
      }
      // The codes match onClick: 1 superior, 2 same level, 3 junior, 4 others; each case updates
      // the name, the sound resource and the visible label together.
      switch (requestCode) {
        case 1:
          userManager.setSuperiorBell(title);
          userManager.setSuperiorBellResource(resource);
          superiorName.setText(title);
          break;
        case 2:
          userManager.setEquativeBell(title);
          userManager.setEquativeBellResource(resource);
          equativeName.setText(title);
          break;
        case 3:
          userManager.setJuniorBell(title);
          userManager.setJuniorBellResource(resource);
          juniorName.setText(title);
          break;
        case 4:
          userManager.setOthersBell(title);
          userManager.setOthersBellResource(resource);
          othersName.setText(title);
          break;
      }
    }
  }

}
