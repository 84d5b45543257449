/*
 * Sign-in form. The button checks that both fields are filled, then a background task asks the
 * forum manager to log in. Back on the main thread, the result either stores the credentials for
 * the module and closes with RESULT_OK, or shows the forum's message or a generic failure text.
 * The screen that started it uses RESULT_OK to rebuild its account view.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.social.network.app.R;
import com.wellaren.activity.BaseActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumModuleSetting;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ErrorLogger;

/** Signs in to the forum module of ARG_MODULE_ID; a login the forum accepts is stored. */
public class ForumSignInActivity extends BaseActivity {
    private EditText loginField;
    private EditText passwordField;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        loginField = (EditText) findViewById(R.id.login);
        passwordField = (EditText) findViewById(R.id.password);
        messageView = (TextView) findViewById(R.id.message);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    /**
     * Empty fields never reach the network; the message view asks for both instead.
     */
    private void signIn() {
        final String login = loginField.getText().toString();
        final String password = passwordField.getText().toString();
        if (login.isEmpty() || password.isEmpty()) {
            messageView.setText(R.string.fill_in_both);
            return;
        }
        // The application object is read here on the main thread and captured by the task for both
        // of its phases.
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        new BaseAsyncTask() {
            @Override
            protected Object doInBackground() {
                try {
                    // A successful login also leaves the session in the forum manager, where later
                    // forum calls on the shared manager use it.
                    return appContext.forumManager.login(login, password);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // Null stands for a network or parse failure, which falls through to the
                    // generic sign-in failure text.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                ServiceResult<?> r = (ServiceResult<?>) result;
                if (r != null && r.success) {
                    // The module id comes from the launching intent. Credentials are only stored
                    // after the forum has reported success.
                    ForumModuleSetting module = appContext.forumManager.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                    appContext.credentialStore.setLogin(module, login);
                    appContext.credentialStore.setPassword(module, password);
                    setResult(RESULT_OK);
                    finish();
                } else if (r != null && r.message != null) {
                    // The forum's own explanation is shown when it sends one.
                    messageView.setText(r.message);
                } else {
                    messageView.setText(R.string.sign_in_failed);
                }
            }
        }.execute();
    }
}
