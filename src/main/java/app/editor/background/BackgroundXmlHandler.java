/*
 * Builds the background catalog from SAX events: a BackgroundGroup element opens a new current
 * group, each Background element under it becomes a BackgroundItem added to that group, and the
 * group's end tag appends it to the result. At endDocument the whole list goes to the
 * ParseCallback.
 */
package app.editor.background;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BackgroundXmlHandler extends DefaultHandler {

    private BackgroundGroup currentGroup;
    private HashMap<String, BackgroundGroup> groupsById = new HashMap<>();
    private List<BackgroundGroup> groups = new ArrayList<>();
    private BackgroundXmlHandler.ParseCallback listener;
    interface  ParseCallback{
        void onBackgroundsLoaded(List<BackgroundGroup> groups);
    }

    BackgroundXmlHandler(BackgroundXmlHandler.ParseCallback listener){
        this.listener = listener;
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
        if (listener != null) {
            listener.onBackgroundsLoaded(groups);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        // A parser that is not namespace-aware, which is the SAXParserFactory default, may pass an
        // empty localName, so the qualified name is used instead.
        if (localName == null || localName.isEmpty()) localName = name;
        if ("BackgroundGroup".equals(localName)) {
            // With a null listener no group is kept, so the list stays empty.
            if (currentGroup != null && listener != null) {
                groupsById.put(currentGroup.getName(), currentGroup);
                groups.add(currentGroup);
            }
        }
    }

    @Override
    public void startElement (String uri, String localName, String name, Attributes attributes){
        if (localName == null || localName.isEmpty()) localName = name;

        if ("BackgroundGroup".equals(localName)) {
            // A missing or non-numeric id makes Integer.valueOf throw NumberFormatException, which
            // ends the parse.
            int id = Integer.valueOf(attributes.getValue("id"));
            String GroupName = attributes.getValue("name");
            String Icon = attributes.getValue("icon");

            currentGroup = new BackgroundGroup(id, GroupName, Icon);
        } else if ("Background".equals(localName)) {
            int Id = Integer.valueOf(attributes.getValue("id"));
            String Name = attributes.getValue("name");
            String Icon = attributes.getValue("icon");
            String HighRes = attributes.getValue("highRes");
            String Type = attributes.getValue("type");

            // Needs an enclosing BackgroundGroup, because a Background element before any group
            // reaches a null currentGroup. Catalog items get no local photo path.
            BackgroundItem item = new BackgroundItem(Id, Name, Icon, HighRes, currentGroup.getName(),Type,null);

            currentGroup.addBackground(item);
        }
    }
}
