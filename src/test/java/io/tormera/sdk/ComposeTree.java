package io.tormera.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function0;

/** Test helper: an activity's Compose semantics tree, one line per node, and a tap by test tag. */
final class ComposeTree {
    private ComposeTree() {
    }

    private static ViewRootForTest root(View view) {
        if (view instanceof ViewRootForTest) {
            return (ViewRootForTest) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewRootForTest found = root(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(SemanticsNode node, List<SemanticsNode> out) {
        out.add(node);
        for (SemanticsNode child : node.getChildren()) {
            collect(child, out);
        }
    }

    static List<SemanticsNode> nodes(Activity activity) {
        List<SemanticsNode> nodes = new ArrayList<>();
        collect(root(activity.getWindow().getDecorView()).getSemanticsOwner().getUnmergedRootSemanticsNode(), nodes);
        return nodes;
    }

    private static Object get(SemanticsNode node, String property) {
        for (Map.Entry<? extends SemanticsPropertyKey<?>, ?> entry : node.getConfig()) {
            if (entry.getKey().getName().equals(property)) {
                return entry.getValue();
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
                    line.append(property).append('=').append(value instanceof AccessibilityAction ? "yes" : value).append(' ');
                }
            }
            if (line.length() > 0) {
                int depth = 0;
                for (SemanticsNode n = node.getParent(); n != null; n = n.getParent()) {
                    depth++;
                }
                out.append("  ".repeat(depth)).append(line.toString().trim()).append('\n');
            }
        }
        return out.toString();
    }

    /** Runs the click action of the node tagged testTag or of its first clickable descendant. */
    @SuppressWarnings("unchecked")
    static void click(Activity activity, String testTag) {
        for (SemanticsNode node : nodes(activity)) {
            if (testTag.equals(get(node, "TestTag"))) {
                List<SemanticsNode> below = new ArrayList<>();
                collect(node, below);
                for (SemanticsNode n : below) {
                    Object action = get(n, "OnClick");
                    if (action != null) {
                        ((AccessibilityAction<Function0<Boolean>>) action).getAction().invoke();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("nothing to click under " + testTag);
    }
}
