/*
 * Finds Compose content in Robolectric tests. It walks the view tree of an activity's window and
 * of every dialog still showing over it. For each view that is a Compose RootForTest, it takes the
 * unmerged semantics root and flattens the trees depth first. find, dump and click all work over
 * that flat list and read semantics properties by name, not by typed key. click runs a node's
 * OnClick action directly rather than sending touches.
 */
package io.tormera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function0;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: the Compose semantics trees of an activity and of the dialogs shown over it, one
 * line per node; a node looked up and tapped by test tag or text.
 */
final class ComposeTree {
    private ComposeTree() {
    }

    /**
     * Pre-order: a view comes before its children. The instanceof test in the loop condition means
     * a plain View adds only itself.
     */
    static void collect(View view, List<View> out) {
        out.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Pre-order as well, so a parent comes before its descendants and find returns the outermost
     * match.
     */
    private static void collect(SemanticsNode node, List<SemanticsNode> out) {
        out.add(node);
        for (SemanticsNode child : node.getChildren()) {
            collect(child, out);
        }
    }

    static List<SemanticsNode> nodes(Activity activity) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        // Only dialogs still showing are searched; the shadow's list can include ones dismissed
        // earlier.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), views);
            }
        }
        List<SemanticsNode> nodes = new ArrayList<>();
        for (View view : views) {
            // Only Compose roots have a semantics owner; every other view adds no nodes.
            if (view instanceof RootForTest) {
                collect(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), nodes);
            }
        }
        return nodes;
    }

    /**
     * Linear search of the node's config by property name, such as "TestTag" or "Text"; null when
     * the node lacks it.
     */
    private static Object get(SemanticsNode node, String property) {
        for (Map.Entry<? extends SemanticsPropertyKey<?>, ?> entry : node.getConfig()) {
            if (entry.getKey().getName().equals(property)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The first node with this test tag or text; null if none. */
    static SemanticsNode find(Activity activity, String tagOrText) {
        for (SemanticsNode node : nodes(activity)) {
            // A node's Text is a list, whose String.valueOf is "[Buy for $0.99]" for a single
            // text, so the plain text is wrapped in brackets before comparing.
            if (tagOrText.equals(get(node, "TestTag")) || ("[" + tagOrText + "]").equals(String.valueOf(get(node, "Text")))) {
                return node;
            }
        }
        return null;
    }

    /** Each node's test tag, text, content description and role, indented by depth. */
    static String dump(Activity activity) {
        StringBuilder out = new StringBuilder();
        for (SemanticsNode node : nodes(activity)) {
            StringBuilder line = new StringBuilder();
            for (String property : new String[] {"TestTag", "Text", "ContentDescription", "Role", "OnClick"}) {
                Object value = get(node, property);
                if (value != null) {
                    // OnClick values are AccessibilityActions, printed as "yes" instead of by
                    // their toString.
                    line.append(property).append('=').append(value instanceof AccessibilityAction ? "yes" : value).append(' ');
                }
            }
            // Nodes with none of the five properties print no line but still count in their
            // descendants' depth.
            if (line.length() > 0) {
                int depth = 0;
                // Depth is the number of ancestors, so a root's child is indented by two spaces.
                for (SemanticsNode n = node.getParent(); n != null; n = n.getParent()) {
                    depth++;
                }
                out.append("  ".repeat(depth)).append(line.toString().trim()).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Runs the click action of the node with this test tag or text, else of its first clickable
     * descendant, else of the clickable it is in.
     */
    @SuppressWarnings("unchecked")
    static void click(Activity activity, String tagOrText) {
        SemanticsNode node = find(activity, tagOrText);
        if (node == null) {
            throw new AssertionError("nothing shows " + tagOrText);
        }
        // Search order: the node, then its descendants depth first, then its ancestors from the
        // nearest upward. The first with OnClick is clicked.
        List<SemanticsNode> candidates = new ArrayList<>();
        collect(node, candidates);
        for (SemanticsNode n = node.getParent(); n != null; n = n.getParent()) {
            candidates.add(n);
        }
        for (SemanticsNode n : candidates) {
            Object action = get(n, "OnClick");
            if (action != null) {
                ((AccessibilityAction<Function0<Boolean>>) action).getAction().invoke();
                return;
            }
        }
        throw new AssertionError("nothing to click under " + tagOrText);
    }
}
