/*
 * Turns an XML reply body into a flat ArrayList whose elements are trimmed strings, String arrays
 * or model objects, depending on the request code. parseResponse parses the DOM, finds params and
 * picks a branch from the code and ITEM_TYPES. Object codes go through readObject and fill, which
 * match child tag names to fields via findField and recurse into nested objects and lists. Scalars
 * pass through isSimple and convert, and list element types come from LIST_TYPES or the field's
 * generic argument. Both static maps are filled once in the static initializer and only read after
 * that.
 */
package app.http;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import app.model.Annotation;
import app.model.CryInsightCard;
import app.model.Episode;
import app.model.Folder;
import app.model.MediaSource;
import app.model.NamedItem;
import app.model.Option;
import app.model.Playlist;
import app.model.Results;
import app.model.ScoreRange;
import app.model.Session;
import app.model.SessionRecord;
import app.model.Settings;
import app.model.SortedItems;
import app.model.Subscription;
import app.model.SyncSettings;
import app.model.Tag;
import app.model.TimeSlot;
import app.model.TimeSpan;
import app.model.Video;
import app.model.VideoQuality;
import app.model.WeatherReport;

/**
 * Parses the server's replies, {@code <msg><params>…</params></msg>}.
 * <ul>
 * <li>Status codes (0, 7, 8, 9, 11, 12, 24, 44, 45): the text of each child of params, in order,
 * e.g. {@code <return>success</return>}.</li>
 * <li>Codes 33 and 35: each child of params is one String[] of its children's texts (35: key, value).</li>
 * <li>The other codes: each child of params is one object of the code's model class; its child
 * elements set the fields of the same name (lists hold one child element per entry).</li>
 * </ul>
 * An error envelope (one with {@code <return-code>}, as HttpHelper builds for a non-200 reply)
 * gives [return-code, return] for status codes and an empty list for object codes. The result is
 * never null: an unparsable reply gives an empty list.
 */
public final class XmlResponseParser {

    /**
     * Maps a request code to the model class of each params child; a code missing here is treated
     * as a status code and yields strings. Codes 27, 28 and 29 share SessionRecord, and 37 is read
     * by readSortedItems instead of readObject.
     */
    private static final HashMap<Integer, Class> ITEM_TYPES = new HashMap<>();
    /** Element types of raw lists, keyed "Class.field". */
    private static final HashMap<String, Class> LIST_TYPES = new HashMap<>();

    static {
        ITEM_TYPES.put(1, Settings.class);
        ITEM_TYPES.put(2, MediaSource.class);
        ITEM_TYPES.put(3, Playlist.class);
        ITEM_TYPES.put(4, Results.class);
        ITEM_TYPES.put(16, Annotation.class);
        ITEM_TYPES.put(18, Video.class);
        ITEM_TYPES.put(19, TimeSpan.class);
        ITEM_TYPES.put(22, ScoreRange.class);
        ITEM_TYPES.put(26, WeatherReport.class);
        ITEM_TYPES.put(27, SessionRecord.class);
        ITEM_TYPES.put(28, SessionRecord.class);
        ITEM_TYPES.put(29, SessionRecord.class);
        ITEM_TYPES.put(30, TimeSlot.class);
        ITEM_TYPES.put(36, Subscription.class);
        ITEM_TYPES.put(37, SortedItems.class);
        ITEM_TYPES.put(38, Session.class);
        ITEM_TYPES.put(39, Episode.class);
        ITEM_TYPES.put(40, SyncSettings.class);
        ITEM_TYPES.put(42, Folder.class);
        ITEM_TYPES.put(43, Tag.class);
        ITEM_TYPES.put(46, VideoQuality.class);
        ITEM_TYPES.put(47, CryInsightCard.class);
        // The key uses the field's declaring class, so a field inherited from a superclass is
        // looked up under the superclass's simple name; an entry here takes precedence over the
        // field's generic argument in listType.
        LIST_TYPES.put("WeatherReport.entries", NamedItem.class);
        LIST_TYPES.put("Folder.items", Option.class);
        LIST_TYPES.put("MediaSource.tags", app.api.InvidyoApi.EventType.class);
    }

    private XmlResponseParser() {
    }

    public static ArrayList parse(int code, String body, Context context) {
        return parseResponse(code, body, context);
    }

    public static ArrayList parseResponse(int code, String body, Context context) {
        ArrayList result = new ArrayList();
        // A null body gives the empty list rather than null, as does every early return below.
        if (body == null) {
            return result;
        }
        Element params;
        try {
            // A new factory is made per call; any parser failure, malformed XML included, lands in
            // the catch and yields the empty list.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
            Element msg = document.getDocumentElement();
            // Only a direct child of the root named params counts; the root's own tag name is not
            // checked.
            params = firstChild(msg, "params");
            if (params == null) {
                return result;
            }
        } catch (Exception e) {
            return result;
        }
        ArrayList<Element> children = children(params);
        // The error envelope is checked before the 33/35 branch, so those codes, which are absent
        // from ITEM_TYPES, also get [return-code, return]. Example: params holding return-code 500
        // and return "Bad" gives ["500", "Bad"] for code 0 but [] for code 18.
        Element returnCode = firstChild(params, "return-code");
        Class itemType = ITEM_TYPES.get(code);
        if (returnCode != null) {
            if (itemType == null) {
                result.add(returnCode.getTextContent().trim());
                Element message = firstChild(params, "return");
                // A missing return element still adds a second entry, the empty string, so this
                // branch always gives two items.
                result.add(message == null ? "" : message.getTextContent().trim());
            }
            return result;
        }
        // Each child becomes a String[] of its direct child elements' texts in document order; a
        // child with no element children gives a zero-length array. Example for 35: an item with
        // key "a" and value "b" gives {"a", "b"}.
        if (code == 33 || code == 35) {
            for (Element child : children) {
                ArrayList<Element> parts = children(child);
                String[] texts = new String[parts.size()];
                for (int i = 0; i < texts.length; i++) {
                    texts[i] = parts.get(i).getTextContent().trim();
                }
                result.add(texts);
            }
            return result;
        }
        // Every code not in ITEM_TYPES lands here, not only the listed status codes.
        if (itemType == null) {
            for (Element child : children) {
                result.add(child.getTextContent().trim());
            }
            return result;
        }
        // Each entry is read inside its own try, so a failing entry, such as a number field
        // holding non-numeric text, is dropped while the rest are kept in order.
        for (Element child : children) {
            try {
                Object item = code == 37 ? readSortedItems(child) : readObject(itemType, child);
                // The check also needs a urls element in the reply, so a Video whose list is empty
                // because that element was absent is kept.
                if (item instanceof Video && code == 18 && ((Video) item).urls.isEmpty() && firstChild(child, "urls") != null) {
                    // smile lists drop entries whose url list came back empty
                    continue;
                }
                result.add(item);
            } catch (Exception e) {
                // an entry that does not fit its class is skipped
            }
        }
        return result;
    }

    /** Buckets are keyed: {@code <elements><bucket><key>…</key><count>…</count>…</bucket></elements>}. */
    private static SortedItems readSortedItems(Element element) throws Exception {
        SortedItems items = new SortedItems();
        Element list = firstChild(element, "elements");
        if (list != null) {
            for (Element bucketElement : children(list)) {
                Element key = firstChild(bucketElement, "key");
                SortedItems.Bucket bucket = items.add(key == null ? null : Long.valueOf(key.getTextContent().trim()));
                fill(bucket, bucketElement);
            }
        }
        return items;
    }

    /**
     * Other classes need a no-argument constructor, which may be private thanks to setAccessible;
     * without one getDeclaredConstructor throws and the entry, or the enclosing entry when nested,
     * is dropped.
     */
    private static Object readObject(Class type, Element element) throws Exception {
        if (type == CryInsightCard.class) {
            // Its one constructor takes the card type, which the type element sets again.
            CryInsightCard card = new CryInsightCard(null);
            fill(card, element);
            return card;
        }
        Constructor constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object item = constructor.newInstance();
        fill(item, element);
        return item;
    }

    /**
     * Child tags with no matching instance field are ignored. Collection fields are handled before
     * the final check, so they are filled even when final. Repeated tags overwrite a scalar field
     * and add again to a list.
     */
    private static void fill(Object item, Element element) throws Exception {
        for (Element child : children(element)) {
            Field field = findField(item.getClass(), child.getTagName());
            if (field == null) {
                continue;
            }
            field.setAccessible(true);
            if (Collection.class.isAssignableFrom(field.getType())) {
                Collection collection = (Collection) field.get(item);
                // A null collection is replaced by a new ArrayList; an existing one is appended
                // to, so entries already in it stay.
                if (collection == null) {
                    collection = new ArrayList();
                    field.set(item, collection);
                }
                Class entryType = listType(item.getClass(), field);
                // Entry tag names are ignored; only their order matters. Example: urls holding two
                // u elements with texts a and b adds "a" then "b" to a List<String>.
                for (Element entry : children(child)) {
                    // With no known element type (a raw list, a wildcard or a type variable)
                    // entries are stored as trimmed strings.
                    if (entryType == null || entryType == String.class) {
                        collection.add(entry.getTextContent().trim());
                    } else if (isSimple(entryType)) {
                        collection.add(convert(entryType, entry.getTextContent().trim()));
                    } else {
                        collection.add(readObject(entryType, entry));
                    }
                }
                continue;
            }
            if (Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            if (isSimple(field.getType())) {
                field.set(item, convert(field.getType(), child.getTextContent().trim()));
            } else {
                field.set(item, readObject(field.getType(), child));
            }
        }
    }

    /**
     * Example: a field declared List<Integer> yields Integer.class, so its entries go through
     * convert; a List<? extends X> argument is not a Class and yields null.
     */
    private static Class listType(Class owner, Field field) {
        Class declared = LIST_TYPES.get(field.getDeclaringClass().getSimpleName() + "." + field.getName());
        if (declared != null) {
            return declared;
        }
        Type generic = field.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                return (Class) argument;
            }
        }
        return null;
    }

    /**
     * BigDecimal counts as simple because it extends Number.
     */
    private static boolean isSimple(Class type) {
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type.isEnum();
    }

    private static Object convert(Class type, String text) {
        if (type == String.class) {
            return text;
        }
        // Empty text gives a primitive's zero or false through a second call with "0" or "false",
        // and null for other types, so a boxed field is cleared. Example: int with "" becomes
        // convert(int, "0"), which is 0.
        if (text.isEmpty()) {
            return type.isPrimitive() ? convert(type, type == boolean.class ? "false" : "0") : null;
        }
        // Non-numeric text makes the valueOf calls throw NumberFormatException, which drops the
        // enclosing entry.
        if (type == Long.class || type == long.class) {
            return Long.valueOf(text);
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(text);
        }
        // Boolean.valueOf gives true only for "true" in any case; any other text gives false, not
        // an error.
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(text);
        }
        if (type == Double.class || type == double.class) {
            return Double.valueOf(text);
        }
        if (type == Float.class || type == float.class) {
            return Float.valueOf(text);
        }
        if (type == Short.class || type == short.class) {
            return Short.valueOf(text);
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        // Enum.valueOf needs the exact constant name and throws IllegalArgumentException
        // otherwise.
        if (type.isEnum()) {
            return Enum.valueOf(type, text);
        }
        // Number types not listed above, such as Byte or BigInteger, come back as null.
        return null;
    }

    /**
     * Walks from the class up to, but not including, Object, so a subclass field shadows a
     * superclass field of the same name; a static field is passed over and the search goes on in
     * the superclass.
     */
    private static Field findField(Class type, String name) {
        for (Class c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (!Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * Only direct children are searched, and the first match in document order wins.
     */
    private static Element firstChild(Element parent, String name) {
        for (Element child : children(parent)) {
            if (child.getTagName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Text, whitespace and comment nodes are skipped, so the reply's formatting never creates
     * entries.
     */
    private static ArrayList<Element> children(Element parent) {
        ArrayList<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) node);
            }
        }
        return elements;
    }
}
