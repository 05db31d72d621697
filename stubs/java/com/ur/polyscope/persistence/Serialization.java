// Stand-in for the host program (PolyScope): XML (un)marshalling of objects, done by XStream.
package com.ur.polyscope.persistence;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.core.util.Primitives;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

public class Serialization {
    private final XStream xstream = new XStream();

    public Serialization() {
        xstream.allowTypesByWildcard(new String[] {"com.ur.**", "gui.**", "java.**", "javax.**"});
        xstream.registerConverter(new TreeNodeConverter(xstream.getMapper(), xstream.getReflectionProvider()));
    }

    public void fromClass(Class<?> type) {
        xstream.processAnnotations(type);
    }

    public void alias(String name, Class<?> type) {
        xstream.alias(name, type);
    }

    public void toXML(Object object, Writer writer) {
        xstream.toXML(object, writer);
    }

    public Object fromXML(Reader reader) {
        return xstream.fromXML(reader);
    }

    /**
     * Tree nodes: the fields of the subclasses plus the child nodes. XStream cannot reach the private members of
     * DefaultMutableTreeNode on Java 17 (java.desktop is not open), so its part goes through its public methods;
     * the parent links come back when the children are added again.
     */
    private static final class TreeNodeConverter implements Converter {
        private static final String CHILDREN = "childNodes";
        private final Mapper mapper;
        private final ReflectionProvider reflectionProvider;

        TreeNodeConverter(Mapper mapper, ReflectionProvider reflectionProvider) {
            this.mapper = mapper;
            this.reflectionProvider = reflectionProvider;
        }

        @Override
        @SuppressWarnings("rawtypes")
        public boolean canConvert(Class type) {
            return type != null && DefaultMutableTreeNode.class.isAssignableFrom(type);
        }

        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) source;
            if (!node.getAllowsChildren()) {
                writer.addAttribute("allowsChildren", "false");
            }
            Set<String> written = new HashSet<>();
            for (Class<?> type = source.getClass(); type != DefaultMutableTreeNode.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                            || !written.add(field.getName())) {
                        continue;
                    }
                    Object value = read(field, source);
                    if (value == null) {
                        continue;
                    }
                    writer.startNode(field.getName());
                    Class<?> declared = field.getType().isPrimitive() ? Primitives.box(field.getType())
                            : mapper.defaultImplementationOf(field.getType());
                    if (value.getClass() != declared) {
                        writer.addAttribute(mapper.aliasForSystemAttribute("class"), mapper.serializedClass(value.getClass()));
                    }
                    context.convertAnother(value);
                    writer.endNode();
                }
            }
            writer.startNode(CHILDREN);
            for (int i = 0; i < node.getChildCount(); i++) {
                Object child = node.getChildAt(i);
                writer.startNode(mapper.serializedClass(child.getClass()));
                context.convertAnother(child);
                writer.endNode();
            }
            writer.endNode();
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) reflectionProvider.newInstance(context.getRequiredType());
            node.setAllowsChildren(true);
            String allowsChildren = reader.getAttribute("allowsChildren");
            while (reader.hasMoreChildren()) {
                reader.moveDown();
                if (reader.getNodeName().equals(CHILDREN)) {
                    while (reader.hasMoreChildren()) {
                        reader.moveDown();
                        node.add((DefaultMutableTreeNode) context.convertAnother(node, mapper.realClass(reader.getNodeName())));
                        reader.moveUp();
                    }
                } else {
                    Field field = field(node.getClass(), reader.getNodeName());
                    String className = reader.getAttribute(mapper.aliasForSystemAttribute("class"));
                    Class<?> type = className != null ? mapper.realClass(className) : mapper.defaultImplementationOf(field.getType());
                    write(field, node, context.convertAnother(node, type));
                }
                reader.moveUp();
            }
            node.setAllowsChildren(!"false".equals(allowsChildren));
            return node;
        }

        private static Field field(Class<?> type, String name) {
            for (Class<?> each = type; each != DefaultMutableTreeNode.class; each = each.getSuperclass()) {
                for (Field field : each.getDeclaredFields()) {
                    if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                        return field;
                    }
                }
            }
            throw new ConversionException("No field " + name + " in " + type.getName());
        }

        private static Object read(Field field, Object owner) {
            try {
                field.setAccessible(true);
                return field.get(owner);
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new ConversionException("Cannot read " + field, e);
            }
        }

        private static void write(Field field, Object owner, Object value) {
            try {
                field.setAccessible(true);
                field.set(owner, value);
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new ConversionException("Cannot set " + field, e);
            }
        }
    }
}
