/*
 * Converts one matched block of marker lines into nested list markup built only from templates. A
 * first pass splits the block into lines and records, for each item, its indentation, list kind
 * and text; unmarked lines are folded into the item before them. A second pass walks those items
 * with two parallel stacks, openIndents and openOrdered, which describe the lists still open,
 * outermost first. An item deeper than the innermost open list opens a new list inside the
 * still-open item, and a shallower one closes items and lists until it fits. At the end everything
 * still open is closed, innermost first.
 */
package valdator.wiki.parser.functions;

import valdator.commons.string.StringUtils;
import valdator.wiki.parser.common.WikiPropertiesInterface;

import java.util.Vector;
import java.util.regex.Matcher;

/**
 * Turns a block of indented lines starting with "*" (unordered) or "-" (ordered) into nested
 * lists; deeper indentation nests, an indented line without marker continues the item before.
 * Templates: valdator.wiki.UnorderedListStart/End, OrderedListStart/End, ListItemStart/End;
 * the start templates may use $LEVEL (1 for the outer list).
 */
public class GenerateLists implements ParserFunctionInterface {

    private WikiPropertiesInterface templateProps = null;
    private WikiPropertiesInterface styleProps = null;

    public GenerateLists(WikiPropertiesInterface templateProps, WikiPropertiesInterface styleProps) {
        this.templateProps = templateProps;
        this.styleProps = styleProps;
    }

    /**
     * @param text ignored; the whole match (group 0) is the list block
     */
    @SuppressWarnings("unchecked")
    public String doFunction(String text, Matcher matcher) {
        String block = matcher.group(0);
        // Leading and inner empty lines become empty strings, which the loop skips because their
        // rest is empty; split drops trailing empty strings.
        String[] lines = block.split("\n");

        // collect the items: indentation, ordered flag, text
        Vector indents = new Vector();
        Vector ordered = new Vector();
        Vector texts = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int indent = 0;
            int pos = 0;
            // Tabs count as two columns and spaces as one, so "\t *" and "   *" both give indent
            // 3.
            while (pos < line.length() && (line.charAt(pos) == ' ' || line.charAt(pos) == '\t')) {
                indent += line.charAt(pos) == '\t' ? 2 : 1;
                pos++;
            }
            String rest = line.substring(pos);
            if (rest.startsWith("*") || rest.startsWith("-")) {
                indents.addElement(new Integer(indent));
                ordered.addElement(Boolean.valueOf(rest.startsWith("-")));
                texts.addElement(rest.substring(1).trim());
            } else if (rest.trim().length() > 0 && texts.size() > 0) {
                int last = texts.size() - 1;
                texts.setElementAt(texts.elementAt(last) + " " + rest.trim(), last);
            }
        }

        StringBuffer sb = new StringBuffer();
        // The split loses where the block began, so a leading line break of the match is written
        // back here to keep the list apart from the text before it.
        if (block.startsWith("\n")) {
            sb.append("\n");
        }
        String itemEnd = templateProps.getProperty("valdator.wiki.ListItemEnd");
        // open lists, outermost first
        Vector openIndents = new Vector();
        Vector openOrdered = new Vector();
        for (int i = 0; i < texts.size(); i++) {
            int indent = ((Integer) indents.elementAt(i)).intValue();
            boolean isOrdered = ((Boolean) ordered.elementAt(i)).booleanValue();
            // This is the first item, or it is deeper than the innermost open list, so a nested
            // list opens without closing the current item and ends up inside it; e.g. indents 0
            // then 2 open levels 1 and 2.
            if (openIndents.isEmpty() || indent > lastInt(openIndents)) {
                // a new, deeper list inside the open item
                openIndents.addElement(new Integer(indent));
                openOrdered.addElement(Boolean.valueOf(isOrdered));
                sb.append(listTag(isOrdered, "Start", openIndents.size()));
            } else {
                sb.append(itemEnd);
                // Pops lists deeper than this item, closing each list and then its parent item;
                // the outermost list is never popped. E.g. with open indents [0, 2, 4], an item at
                // 3 pops only 4 and joins level 2, while an item at 1 pops 4 and 2 and lands at
                // level 1.
                while (openIndents.size() > 1 && indent < lastInt(openIndents)) {
                    sb.append(listTag(((Boolean) openOrdered.lastElement()).booleanValue(), "End", openIndents.size()));
                    openIndents.removeElementAt(openIndents.size() - 1);
                    openOrdered.removeElementAt(openOrdered.size() - 1);
                    sb.append(itemEnd);
                }
                // The previous item is already closed above, so a marker of the other kind at this
                // depth ends the old list and starts one of the new kind with the same $LEVEL.
                if (((Boolean) openOrdered.lastElement()).booleanValue() != isOrdered) {
                    // same level, other kind of list
                    sb.append(listTag(!isOrdered, "End", openIndents.size()));
                    sb.append(listTag(isOrdered, "Start", openIndents.size()));
                    openOrdered.setElementAt(Boolean.valueOf(isOrdered), openOrdered.size() - 1);
                }
            }
            // $LEVEL in the item template is the current nesting depth, 1 for the outer list.
            sb.append(new StringUtils().strReplace(templateProps.getProperty("valdator.wiki.ListItemStart"), "$LEVEL",
                    String.valueOf(openIndents.size())));
            sb.append(texts.elementAt(i));
        }
        // Closes the last item and every open list, innermost first; with no items nothing was
        // opened, and only the optional leading line break is returned.
        while (!openIndents.isEmpty()) {
            sb.append(itemEnd);
            sb.append(listTag(((Boolean) openOrdered.lastElement()).booleanValue(), "End", openIndents.size()));
            openIndents.removeElementAt(openIndents.size() - 1);
            openOrdered.removeElementAt(openOrdered.size() - 1);
        }
        return sb.toString();
    }

    /**
     * Indentation of the innermost open list; callers only reach it while the stack is non-empty.
     */
    private int lastInt(Vector v) {
        return ((Integer) v.lastElement()).intValue();
    }

    private String listTag(boolean isOrdered, String startOrEnd, int level) {
        // Builds the key from the kind and "Start"/"End"; e.g. an ordered end at depth 2 reads
        // valdator.wiki.OrderedListEnd with $LEVEL set to 2.
        String key = "valdator.wiki." + (isOrdered ? "Ordered" : "Unordered") + "List" + startOrEnd;
        return new StringUtils().strReplace(templateProps.getProperty(key), "$LEVEL", String.valueOf(level));
    }
}
