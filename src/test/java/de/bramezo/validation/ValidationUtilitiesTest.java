/*
 * Runs ValidationUtilities.main with System.out captured and checks its three lines: timing,
 * collected values and nested containers. The second test builds a tree of TestContainers, each
 * holding five values. It checks that the root's collected values follow containers added at any
 * depth after the tree was built. It also applies and resets a value and removes all
 * plausibilities through the root.
 */
package de.bramezo.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

/**
 * Containers, the collector and the adapters, and ValidationUtilities.main.
 */
public class ValidationUtilitiesTest
{
    @Test
    public void mainCollectsTheNestedContainers()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // main prints to System.out, so output goes to an auto-flushing buffer, and the real
        // stream comes back in finally.
        System.setOut(new PrintStream(buffer, true));
        try
        {
            ValidationUtilities.main(new String[0]);
        }
        finally
        {
            System.setOut(out);
        }
        String[] lines = buffer.toString().split("\n");
        assertTrue(lines[0].startsWith("Time used: "));
        // 21 containers of 5 strings each, and all containers below the root A.
        assertEquals(105, lines[1].split(", ").length);
        assertTrue(lines[1].startsWith("[ValidateableObject: A, ValidateableObject: HUHU"));
        assertTrue(lines[2].startsWith("[TestContainer 'B', TestContainer 'C'"));
        assertTrue(lines[2].endsWith("TestContainer 'U']"));
    }

    @Test
    public void collectorFollowsContainersAddedLaterAndApplies()
    {
        TestContainer root = new TestContainer("root");
        TestContainer child = new TestContainer("child");
        // Each TestContainer holds five values of its own.
        assertEquals(5, root.getValidateableObjects().size());
        root.addContainer(child);
        TestContainer grandchild = new TestContainer("grandchild");
        child.addContainer(grandchild);
        // The root's collector heard both additions and dropped its cached lists.
        List<ValidateableObject<?>> all = root.getValidateableObjects();
        // Three containers of five values each give 15.
        assertEquals(15, all.size());
        @SuppressWarnings("unchecked")
        ValidateableObject<String> last = (ValidateableObject<String>) all.stream()
                .filter(v -> "grandchild".equals(v.getValue())).findFirst().get();
        // Applying through the root makes the current values the ones reset restores, so reset
        // after the change gives back "grandchild".
        ValidationUtilities.applyValidateableObjects(root);
        last.setValue("changed");
        last.reset();
        assertEquals("grandchild", last.getValue());

        // A container attached with a container of its own: the root hears changes below both.
        TestContainer branch = new TestContainer("branch");
        TestContainer leaf = new TestContainer("leaf");
        branch.addContainer(leaf);
        root.addContainer(branch);
        // Five containers now give 25; adding deep under leaf makes 30, so the root hears
        // additions below branch and leaf too.
        assertEquals(25, root.getValidateableObjects().size());
        leaf.addContainer(new TestContainer("deep"));
        assertEquals(30, root.getValidateableObjects().size());

        // The Filled constructor links itself to last; removing all plausibilities through the
        // root must reach that value.
        new ValidateableObjectTest.Filled(last);
        ValidationUtilities.removeAllPlausibilities(root);
        assertEquals(0, last.getPlausibilities().size());
    }
}
