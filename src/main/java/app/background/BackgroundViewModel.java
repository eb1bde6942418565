/*
 * Exposes the background groups to the UI through an Android ViewModel, taking the DAO from the
 * shared database instance built with the application as context.
 */
package app.background;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.editor.background.BackgroundGroup;

import java.util.List;

public class BackgroundViewModel extends AndroidViewModel {

    public BackgroundViewModel(Application application) {
        super(application);
    }

    public BackgroundDao getDao() {
        return BackgroundDatabase.getInstance(getApplication()).getDao();
    }

    public LiveData<List<BackgroundGroup>> getBackgroundGroups() {
        BackgroundDao dao = getDao();
        return dao.getBackgroundGroups();
    }
}
