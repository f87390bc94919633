package oracle.dbtools.migration.command_line;

import javax.ide.util.MetaClass;

/** A command declared by an extension: its name, description and the class that runs it. */
class CommandDescriptor {
    private final String m_name;
    private final String m_description;
    private final MetaClass<? extends MigrationCmd> m_metaClazz;

    CommandDescriptor(String name, String description, MetaClass<? extends MigrationCmd> metaClazz) {
        m_name = name;
        m_description = description;
        m_metaClazz = metaClazz;
    }

    MetaClass<? extends MigrationCmd> getMetaClazz() {
        return m_metaClazz;
    }
}
