/*
 * Reads the bundled catalog editor_backgrounds/backgrounds.xml on a new thread, parses it with SAX
 * through BackgroundXmlHandler and hands the groups to a BackgroundLoadListener. The loading flag
 * stops a second thread from starting until the handler reports back. Results arrive through
 * onBackgroundsLoaded on that worker thread; handleMessage forwards a group list only when a
 * message is sent to the Handler made in the constructor.
 */
package app.editor.background;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class BackgroundLoader implements BackgroundXmlHandler.ParseCallback, Runnable, Handler.Callback {

    private BackgroundLoadListener listener;
    private Context context;
    private boolean loading;
    private Handler handler;

    public BackgroundLoader(Context context, BackgroundLoadListener listener) {
        this.context = context;
        this.listener = listener;
        // new Handler(this) binds to the constructing thread's Looper, so the loader has to be
        // built on a thread that has one.
        handler = new Handler(this);
    }

    @Override
    public void onBackgroundsLoaded(List<BackgroundGroup> groups) {
        loading = false;
        if(listener != null){
            listener.onBackgroundsLoaded(groups);
        }
    }

    public boolean startLoading(){
        if(!loading){
            loading = true;
            Thread thread = new Thread(this);
            thread.start();
        }
        // This reads loading after the thread starts, so it is false unless the parse has already
        // finished.
        return !loading;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(listener!=null){
            listener.onBackgroundsLoaded((List<BackgroundGroup>) msg.obj);
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        AssetManager assets = context.getAssets();
        // On an IO, SAX or parser setup error the message is only logged, so loading stays true
        // and the listener is not called.
        try (InputStream inputStream = assets.open("editor_backgrounds/backgrounds.xml")) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            parser.parse(inputStream,new BackgroundXmlHandler(this));
        }catch (IOException ex){
            Log.e("BackgroundLoader",ex.getMessage());
        } catch (SAXException ex) {
            Log.e("BackgroundLoader",ex.getMessage());
        } catch (ParserConfigurationException e) {
            Log.e("BackgroundLoader",e.getMessage());
        }
    }

    public interface BackgroundLoadListener{
        void onBackgroundsLoaded(List<BackgroundGroup> groups);
    }
}
