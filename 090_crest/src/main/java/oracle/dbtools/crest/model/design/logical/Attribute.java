/*
 * Models an attribute of a logical entity that can follow another attribute, its delegate, which
 * is how foreign-key attributes are built. An attribute with a Connection counts as an FK
 * attribute. Its domain, datatype, use and datatype parameters come from the delegate unless the
 * delegate chain loops, and so do its comment and notes when the description-propagation flag is
 * on. setDelegate makes this attribute a listener on its delegate. A rename spreads through
 * propagateNameToDependent to every attribute that delegates to this one, and a visited list stops
 * it from coming back. Lookups into a relational design try the extended mappings first and then
 * generator links.
 */
package oracle.dbtools.crest.model.design.logical;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.design.ConstrainedObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.ContainerWithKeyObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.Domain;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.constraint.AVT;
import oracle.dbtools.crest.model.design.constraint.CheckConstraint;
import oracle.dbtools.crest.model.design.constraint.ConstraintEnumeration;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.engineering.EngCOPropertiesComparator;
import oracle.dbtools.crest.model.design.logical.Relation.Connection;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.ColumnSet;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.xtdmapping.XtdMapping;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.swingui.editor.logical.AttributePropertiesDialogEx;

public class Attribute
  extends ContainedObjectWithDomain
  implements ObjectListener, ConstrainedObject
{
  public static final String DEFAULT_NAME = "Attribute";
  //This variable decides whether to propagate name changes to attributes 
  //dependent on delegate
  public static boolean propagateFKName = true;
  /**
   * Null for an ordinary attribute; for an FK attribute it is the referenced attribute that
   * several getters read through. Change it via setDelegate so that listener registration stays in
   * step with the field.
   */
  protected Attribute delegate;
  private String preferredAbbreviation = "";
  private String source = "";
  /**
   * A non-null value is what makes isFKAttribute true; it also supplies the relation, the
   * optionality used by getNullsAllowed and the entity searched by setDefaultName.
   */
  private Connection connection = null;
  
  public Attribute(DesignPart owningPart)
  {
    super(owningPart);
  }

  /**
   * Attribute dependancy used to build FKs
   */
  public Attribute(DesignPart owningPart, Connection outgoing, Attribute pkAttr) {
    super(owningPart);
    // The connection is stored before setDelegate runs, so isFKAttribute is already true when
    // setDelegate registers the listener and fires NAME_CHANGED.
    this.connection = outgoing;
    setDelegate(pkAttr);
  }

  public String getObjectTypeName()
  {
    return DEFAULT_NAME;
  }
  
  public String getIDPrefix() {
    // The ID prefix is read from the preferences under the key "attribute id prefix".
    return getPreference("attribute id prefix");
  }
  

  public boolean isFKAttribute()
  {
	return connection != null;
  }

  public boolean isFKElement()
  {
    return isFKAttribute();
  }

  public boolean hasAliveGenerator()
  {
    // Alive means the generator ID equals USER_GENERATED (ignoring case) or names a column still
    // present in the relational design's column set.
    ColumnSet columnSet = getDesign().getRelationalDesign().getColumnSet();
    return (ModelIDObject.USER_GENERATED.equalsIgnoreCase(getGeneratorID())) || (columnSet.getObjectByID(getGeneratorID()) != null);
  }

  public void showPropertyDialog() {
     // At most one properties dialog per attribute; if one is already visible the call does
     // nothing.
     if (!isDialogVisible()) {
		 AttributePropertiesDialogEx ape = new AttributePropertiesDialogEx(getDesign().getAppView(), this, false);
	         ape.initProperties(this);
        ape.show();
     }
  }

  public Column getEngColumn(RelationalDesign relDesign, Table targetTable)
  {
    // Checks each extended mapping of this attribute in relDesign and returns the first mapped
    // column whose container is targetTable itself (compared with ==), or null if there is no
    // match.
    List xtma = getDesign().getExtendedMap().getMappingsForDesignPart(this, relDesign.getObjectID());
    if (xtma.size() > 0) {
      for (int i = 0; i < xtma.size(); i++) {
        XtdMapping currentXtdMa = (XtdMapping)xtma.get(i);
        Column col = (Column)currentXtdMa.getObjectMappedTo(this);
        if ((col != null) && (col.getContainerWithKeyObject() == targetTable)) {
          return col;
        }
      }
    }
    return null;
  }

  public XtdMapping getMappingFor(RelationalDesign relDesign, Table targetTable)
  {
    // Same scan as getEngColumn(relDesign, targetTable), but it returns the mapping rather than
    // the column; a null table returns null at once.
    XtdMapping currentXtdMa;
    if (targetTable == null) {
      return null;
    }

    List xtma = getDesign().getExtendedMap().getMappingsForDesignPart(this, relDesign.getObjectID());
    if (xtma.size() > 0) {
      for (int i = 0; i < xtma.size(); i++) {
        currentXtdMa = (XtdMapping)xtma.get(i);
        Column col = (Column)currentXtdMa.getObjectMappedTo(this);
        if ((col != null) && (col.getContainerWithKeyObject() == targetTable)) {
          return currentXtdMa;
        }
      }
    }
    return null;
  }
  public List getMappingsFor(RelationalDesign relDesign, Table targetTable)
  {
    // Collects every matching mapping, not just the first; it returns an empty list, never null,
    // for a null table or when nothing matches.
    ArrayList mappings = new ArrayList();
    XtdMapping currentXtdMa;
    if (targetTable == null) {
      return mappings;
    }

    List xtma = getDesign().getExtendedMap().getMappingsForDesignPart(this, relDesign.getObjectID());
    if (xtma.size() > 0) {
      for (int i = 0; i < xtma.size(); i++) {
        currentXtdMa = (XtdMapping)xtma.get(i);
        Column col = (Column)currentXtdMa.getObjectMappedTo(this);
        if ((col != null) && (col.getContainerWithKeyObject() == targetTable)) {
          mappings.add(currentXtdMa);
        }
      }
    }
    return mappings;
  }

  public Column getEngColumn(RelationalDesign relDesign)
  {
    // Tries four sources in order: the column of the first extended mapping; the generator if it
    // is a Column in relDesign; the column-set lookup by this object ID; and, for a non-circular
    // FK attribute, the FK column derived from the relation's index association.
    Column column = null;
    List xtma = getDesign().getExtendedMap().getMappingsForDesignPart(this, relDesign.getObjectID());
    if (xtma.size() > 0) {
      XtdMapping xtd = (XtdMapping)xtma.get(0);
      column = (Column)xtd.getObjectMappedTo(this);
      if (column != null) {
        return column;
      }
    }
    // A generator column from another design is not returned here; column is then overwritten by
    // the lookup below.
    if ((getGenerator() instanceof Column)) {
      column = (Column)getGenerator();
    }

    if ((column != null) && (column.getDesignPart() == relDesign)) {
      return column;
    }
    column = (Column)relDesign.getColumnSet().getObjectGeneratedBy(getObjectID());

    // This fallback runs only when the column-set lookup found nothing.
    if ((column == null) && (isFKAttribute()) && (!hasCircularRef())) {
      DesignObject gen = getGenerator();
      if ((gen != null) && ((gen instanceof Relation))) {
        // The chain must be exact: this attribute's generator must be a Relation, and that
        // relation's generator must be an FKIndexAssociation.
        gen = ((Relation)gen).getGenerator();

        if ((gen != null) && ((gen instanceof FKIndexAssociation))) {
          FKIndexAssociation assoc = (FKIndexAssociation)gen;
          String pkAttributeID = getReferedAttribute();
          Attribute pkAttribute = (Attribute)getDesign().getDesignObject(pkAttributeID);
          if (pkAttribute != null) {
           //Now we have both: the association and the referred PK attribute, so we have to dig more on the column
            Column pkColumn = pkAttribute.getEngColumn(relDesign);
            // Assumes the container is an Entity; the cast fails for any other container type.
            Entity fkEntity = (Entity)getContainer();
            Table table = fkEntity.getEngTable(relDesign);
            if ((table != null) && (pkColumn != null)) {
              // Whatever getFKColumn yields, including null, is returned at once instead of
              // falling through to the final return.
              Column c = table.getFKColumn(assoc, pkColumn);
              return c;
            }
          }
        }
      }
    }
    return column;
  }

  public boolean canCopy() {
    return true;
  }

  public void copy(DesignObject d) {
    // Which type source is copied depends on getUse: 0 copies the domain, 1 the logical datatype
    // plus size, precision and scale, 2 the distinct type, 3 the structured type and permitted
    // subtypes, and 4 the collection type. Because those getters read through a non-circular
    // delegate, copying an FK attribute gives dest the referenced attribute's type.
    Attribute dest = (Attribute)d;
    super.copy(dest);
    dest.setDesignObjectSet(getDesignObjectSet());
    dest.setUnique(isUnique());
    dest.setNullsAllowed(getNullsAllowed());
    dest.setUse(getUse());
    if (getUse() == 0)
      dest.setDomain(getDomain());
    else if (getUse() == 1)
      dest.setLogicalDatatype(getLogicalDatatype());
    else if (getUse() == 3) {
      dest.setStructuredType(getStructuredType());
      // dest's list is cleared and refilled in place, so dest ends with exactly this attribute's
      // subtypes rather than a merge of both.
      List las = dest.getPermittedSubTypes();
      las.clear();
      las.addAll(getPermittedSubTypes());
    }
    else if (getUse() == 4) {
      dest.setCollectionType(getCollectionType());
    } else if (getUse() == 2) {
      dest.setDistinctType(getDistinctType());
    }dest.setReference(isReference());

    if (getUse() == 1) {
      dest.setDataTypeParameter("size", getSize());
      dest.setDataTypeParameter("precision", getPrecision());
      dest.setDataTypeParameter("scale", getScale());
    }
    dest.setUsesDefaultValue(getUsesDefaultValue()); 
    dest.setUseDomainConstraints(getUseDomainConstraints());
    
    dest.setDefaultValue(getDefaultValue());

    //Source Type and Formula Description
    dest.setSourceType(getSourceType());
    dest.setSource(getSource());
    dest.setFormulaDesc(getFormulaDesc());
    dest.setScopeId(getScopeId());
    dest.setAllowSubtypeSubstitution(isAllowSubtypeSubstitution());
    dest.setRestrictedTypeSubstitution(isRestrictedTypeSubstitution());
    // Check, range and value-list constraints are copied only when the attribute keeps its own
    // constraints; with domain constraints on, they come from the domain through the overridden
    // getters.
    if(!getUseDomainConstraints()){
      EngCOPropertiesComparator.copyCheckConstraint(this, dest);
      EngCOPropertiesComparator.copyRangeConstraint(this, dest);
      EngCOPropertiesComparator.copyLOVConstraint(this, dest);
    }
    
    dest.setSynonym(getSynonym());  
    dest.setPreferredAbbreviation(getPreferredAbbreviation());
  }
  
  /**
   * 
   * The purpose of this method is to copy (clone) for Import/Clone process from
   * one design to another.
   */
  
  public void importAttribute(DesignObject d) {

    // Unlike copy, this always copies the logical datatype and its parameters whatever the use. It
    // resolves the domain in the target design by name, records the import ID and source design,
    // and leaves out the source text, constraints, synonym and abbreviation.
    Attribute dest = (Attribute)d;

    super.copy(dest);
    dest.setDesignObjectSet(getDesignObjectSet());
    dest.setUnique(isUnique());
    dest.setNullsAllowed(getNullsAllowed());
    dest.setUse(getUse());
    dest.setReference(isReference());

    // Copy or create a domain, if it is used
    if (getDomain() != null) {
       Domain fromDomain= (Domain)getDomain();
       // Domains are matched by name in the target design. A missing one is created, bound to the
       // target design, marked dirty and added, so the next imported attribute with the same
       // domain name finds it.
       Domain toDomain=(Domain) dest.getDesign().getDomainSet().getByName(fromDomain.getName());
       if (toDomain!= null){
         //TODO compare both domains and set them as conflicted if they are different
         dest.setDomain(toDomain);
       }else{
         //domain does not exist in target, create it
         Domain newFrom=dest.getDesign().getDomainSet().createDomain();
         fromDomain.copy(newFrom);
         newFrom.setDesign(dest.getDesign());
         newFrom.setOwnerDesign(dest.getDesign());
         newFrom.setDirty(true);
         dest.getDesign().getDomainSet().add(newFrom);
         dest.setDomain(newFrom); 
       }
    }

     dest.setLogicalDatatype(getLogicalDatatype());
     dest.setDataTypeParameter("size", getSize());
     dest.setDataTypeParameter("precision", getPrecision());
     dest.setDataTypeParameter("scale", getScale());

    dest.setUsesDefaultValue(getUsesDefaultValue());
    dest.setUseDomainConstraints(getUseDomainConstraints());
    dest.setDefaultValue(getDefaultValue());
    // Source Type and Formula Description
    dest.setSourceType(getSourceType());
    dest.setFormulaDesc(getFormulaDesc());
    dest.setScopeId(getScopeId());
    dest.setAllowSubtypeSubstitution(isAllowSubtypeSubstitution());
    dest.setRestrictedTypeSubstitution(isRestrictedTypeSubstitution());
    dest.setImportedId(getObjectID());
    dest.setImportedDesign(getDesign());
  }

  public List getAlldelegates() {
     // Follows the delegate chain and stops at null or at the first attribute already collected;
     // this attribute is left out unless the chain loops back to it. Example: A→B→C→B gives [B,
     // C], and A→B→A gives [B, A].
     List ld = new ArrayList();
     Attribute delegate = getDelegate();
     while (delegate != null && !ld.contains(delegate)) {
         ld.add(delegate);
         delegate = delegate.getDelegate();
     }
     return ld;
  }
  
  public Attribute getDelegate()
  {
    return this.delegate;
  }

  public void setDelegate(Attribute delegate)
  {
    // Setting the same delegate again does nothing. Otherwise the listener moves from the old
    // delegate to the new one, and NAME_CHANGED fires because the toString text is built from the
    // delegate chain.
    if (this.delegate != delegate) {
      if (this.delegate != null) {
        this.delegate.removeObjectListener(this);
      }
      this.delegate = delegate;
      // When the new chain is circular, no listener is added, so attributes in a loop do not
      // listen to each other.
      if (this.delegate != null && !hasCircularRef()) {
        this.delegate.addObjectListener(this);
      }
      fireChange(ObjectChangeEvent.NAME_CHANGED);

    }
  }
  
  public boolean setName(String name)
  {
    // An unchanged name returns true early, so no propagation happens.
    if ((name != null) && (name.equals(this.name))) {
      return true;
    }
    List nameChanged = new ArrayList();
    // The static flag is refreshed from the settings on every rename, and setPropagatedName reads
    // it during the fan-out.
    propagateFKName = getDesign().getAppView().getSettings().isKeepFKNamesSynchronized();
    boolean retval = super.setName(name);
    // Propagation is skipped while the design is loading, while an import runs, or when the
    // superclass rejects the name. Seeding the list with this attribute keeps the fan-out from
    // renaming it again.
    if(!getDesign().isLoading() && !ApplicationView.importing && retval && propagateFKName) {
        nameChanged.add(this);
        propagateNameToDependent(name, nameChanged);
    }
  
    return retval;
  }
  
  /**
   * Spreads the name to dependents without renaming this attribute and without the loading and
   * import checks that setName applies.
   */
  public void propagateNameToFKAttributes(String name){
    List nameChanged = new ArrayList();
    propagateFKName = getDesign().getAppView().getSettings().isKeepFKNamesSynchronized();
    if(propagateFKName) {
        nameChanged.add(this);
        propagateNameToDependent(name, nameChanged);
    }
  }
  
  /**
   * Each attribute is renamed at most once per fan-out because nameChanged acts as a visited list,
   * which ends any cycle. It calls super.setName directly, skipping the override's early return
   * and settings refresh.
   */
  private boolean setPropagatedName(String name, List nameChanged){
    boolean retval = false;
    if(!nameChanged.contains(this)){
      retval = super.setName(name);
      if(retval && propagateFKName) {
         nameChanged.add(this);
         propagateNameToDependent(name, nameChanged);
      }
    }
     
    return retval;
  }
  
  private void  propagateNameToDependent(String name, List nameChanged){
    // Assumes the design part is a LogicalDesign. Example: renaming A, where B delegates to A and
    // C delegates to B, renames B and then C, each once, with recursion as deep as the chain.
    LogicalDesign ld = (LogicalDesign)this.getDesignPart();
    List<Attribute> fkattributes = ld.getAttributeSet().getDependentOnDelegate(this);
    Iterator<Attribute> it = fkattributes.iterator();
    while(it.hasNext()){
      it.next().setPropagatedName(name, nameChanged);
    }
  }
 
  public String getPreferredAbbreviation() {
    return this.preferredAbbreviation;
  }
  
  public void setPreferredAbbreviation(String s) {
    this.preferredAbbreviation = s;
  }

  public String getLogicalRepresentationName() {

    // For use 0 the domain provides the text. For use 1 a size takes precedence over precision:
    // size "20" gives "type (20)", precision 10 with scale 2 gives "type (10,2)", precision 10
    // with scale "0" gives "type (10)", and size "0" gives the bare type. Uses not handled return
    // "".
    String descr = "";
    if (getUse() == 0)
      return getDomain().getLogicalRepresentationName(getDesign().getDLSettings().isLogicalTypeForDomainPresentation());
    else if (getUse() == 1) {
      String datatype = getLogicalDatatype().getName();
      String size = getDataTypeParameter("size");
      String precision;String scale;
      if ((size == null) || ("".equals(size))) {
        precision = getDataTypeParameter("precision");
        if ((precision == null) || ("".equals(precision))) {
          return datatype;
        }
        if (("".equals(precision)) || ("0".equals(precision)))
        {
          return datatype;
        }
        scale = getDataTypeParameter("scale");
        if ((scale == null) || ("".equals(scale)) || ("0".equals(scale)))
        {
          return datatype + " (" + precision + ")";
        }
        return datatype + " (" + precision + "," + scale + ")";
      }
      if ((!"".equals(size)) && (!"0".equals(size)))
        return datatype + " (" + size + ")";
      return datatype;
    }

    if (getUse() == 3) {
      boolean isREFPermitted = isReference();
      // Use 3 with the reference flag prefixes "REF " to the structured type name.
      if (isREFPermitted) {
        descr = "REF " + getStructuredType().getName();
      }
      else {
        descr = getStructuredType().getName();
      }
    } else if (getUse() == 2) {
      descr = getDistinctType().getName();
    } else if (getUse() == 4) {
      descr = getCollectionType().getName();
    }

    return descr;
  }

  public void addAVT(AVT a){
    // This method and the AVT, value-list and check accessors below share one rule: while
    // getUseDomainConstraints is true, the getters return the domain's constraints and the setters
    // do nothing; otherwise they act on this attribute's own constraints.
    if(!getUseDomainConstraints())
      super.addAVT(a);
  }

  public Set getAVTs(){
    // getDomain here may itself be the delegate's domain, because of the getDomain override.
    if(getUseDomainConstraints())
      return getDomain().getAVTs();
    else
      return super.getAVTs();
  }

  public void removeAVT(AVT a){
    if(!getUseDomainConstraints())
      super.removeAVT(a);
  }
  
  public void clearAVTs(){
    if(!getUseDomainConstraints())
      super.clearAVTs();
  }

  public ConstraintEnumeration getValueList(){
    if(getUseDomainConstraints())
      return getDomain().getValueList();
    else
      return super.getValueList();
  }

  public void setValueList(ConstraintEnumeration aValueList){
    if(!getUseDomainConstraints())
      super.setValueList(aValueList);
  }

  public CheckConstraint getCheck(){
    if(getUseDomainConstraints())
      return getDomain().getCheck();
    else
      return super.getCheck();
  }

  public void setCheck(CheckConstraint aCheck){
    if(!getUseDomainConstraints())
      super.setCheck(aCheck);
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public boolean shouldBeEngineered(XtdMapping xtdmapping) {
	  // Matches by membership of this object ID in the mapping's attribute list.
	  return xtdmapping.getAttributes().contains(this.getObjectID());
  }

  public Domain getDomain() {
    // A non-circular delegate supplies the domain. setDomain below ignores every call while any
    // delegate is set, even a circular one, so the domain kept in the superclass stays unchanged.
    if((getDelegate() != null) && !hasCircularRef()) return getDelegate().getDomain();
    else
      return super.getDomain();
  }

  /**
   * Get the name of the table this attribute comes from.
   *
   * @return Table Name. Should only be called on attributes representing
   * foreign keys.
   */
  protected String getOriginatingTableName()
  {
    // Follows delegates, recording each attribute and container seen and taking each container's
    // name as the result. It stops at a null container, a non-FK attribute, a container already
    // seen or a repeated attribute. Example: A in E1 → B (FK) in E2 → C (not FK) in E3 returns
    // "E3"; a delegate inside E1 itself stops at "E1".
    Attribute a = null;
    List attrsParsed = new ArrayList();
    attrsParsed.add(this);
    // The container of this attribute must be non-null; its name is read without a check.
    ContainerWithKeyObject originE = getContainerWithKeyObject();
    attrsParsed.add(originE);
    String originTabName = originE.getName();
    a = getDelegate();

    while (a != null) {
      attrsParsed.add(a);
      ContainerWithKeyObject o = a.getContainerWithKeyObject();
      if (o != null) {
        originTabName = o.getName();
      } else {
        a = null;
        continue;
      }
      if (!(attrsParsed.contains(o))) {
        if ((a != null) && (a.isFKAttribute())) {
          a = a.getDelegate();
          if (attrsParsed.contains(a))
            a = null;
        } else {
          a = null;
        }
        attrsParsed.add(o);
      }
      else {
        a = null;
      }
    }

    return originTabName;
  }

  public boolean hasDelegate() {
    return this.delegate != null;
  }

  public ContainedObject getDelegateElement()
  {
    return getDelegate();
  }

  public void setDomain(Domain domain)
  {
    if (getDelegate() == null)
      super.setDomain(domain);
  }

  public Datatype getDataType()
  {
    // Unlike getDomain, a reference attribute keeps its own datatype even when it has a delegate.
    if ((!isReference()) && (getDelegate() != null) && 
      ((getDelegate() == null) || (!hasCircularRef())))
    {
      return getDelegate().getDataType();
    }

    return super.getDataType();
  }

  public LogicalDatatype getLogicalDatatype()
  {
    if ((getDelegate() != null) && (!hasCircularRef()))
      return getDelegate().getLogicalDatatype();
    return super.getLogicalDatatype();
  }

  /**
   * Get the name of the first non-FK attribute in the delegate chain of this
   * attribute, or this attribute's own name if there is none.
   *
   * @return Attribute name of the originating attribute.
   */
  private String getOriginatingAttributeName()
  {
    String attrName = "";
    // The first non-FK attribute in the chain supplies the name. If the chain loops, or ends at an
    // FK attribute with no delegate, this attribute's own name is kept.
    List attrsParsed = new ArrayList();
    attrsParsed.add(this);
    Attribute pk = null;
    attrName = getName();
    pk = getDelegate();

    while (pk != null) {
      attrsParsed.add(pk);
      if ((pk != null) && (pk.isFKAttribute())) {
        pk = pk.getDelegate();
        if (attrsParsed.contains(pk))
          pk = null;
      }
      else {
        attrName = pk.getName();
        pk = null;
      }
    }

    return attrName;
  }

  /**
   * Get the primary key in a chain of delegate attributes starting with the current attribute.
   * @return  Attribute: the attribute in the chain which is a pk (delegate(s) not pk), 
   * null if this attribute is not an FK or there is a cyclic relation among Attributes.
   */
  public Attribute getOriginatingAttribute(){
    // The loop also adds null to attrsParsed, so an FK delegate whose own delegate is null ends
    // the walk with a null result rather than an error.
    if (!(this.isFKAttribute())){
      return null;
    }
    boolean finished = false;
    List attrsParsed = new ArrayList();
    attrsParsed.add(this);
    Attribute pk = null;
    pk = getDelegate();
    
    while (!finished) {    
      attrsParsed.add(pk);
    
      if ((pk != null) && (pk.isFKAttribute())) {
        pk = pk.getDelegate();
        if (attrsParsed.contains(pk)){//Circular Reference. No originating attribute
          pk = null;
          finished = true;
        }
      }
      else {
        finished = true;
      }
    }
        
    return pk;
  }
  
  /**
   * Check for circular references
   * @return boolean
   */
  public boolean hasCircularRef(){
    // Same walk as getOriginatingAttribute. It returns true only when the walk through FK
    // attributes reaches an attribute already seen, this one included, because this is listed
    // first. Example: A→B→A with both FK gives true. Many getters call it, so each call walks the
    // chain again.
    if (delegate == null){
      return false;
    }
    else{
      boolean finished = false;
      boolean circularRef = false;
      List attrsParsed = new ArrayList();
      attrsParsed.add(this);
      Attribute pk = null;
      pk = getDelegate();
      
      while (!finished) {    
        attrsParsed.add(pk);
      
        if ((pk != null) && (pk.isFKAttribute())) {
          pk = pk.getDelegate();
          if (attrsParsed.contains(pk)){//Circular Reference. No originating attribute
            pk = null;
            finished = true;
            circularRef = true;
          }
        }
        else {
          finished = true;
        }
      }
      return circularRef;
    }
  }

  public String toString() {
    // Non-FK attributes show their plain name. FK attributes show "Table.Attr" from the chain,
    // with ",RelationName" added when a relation exists (for example "E3.C,R"). With no relation
    // and an empty table name, the stored name is shown.
    if (!isFKAttribute()) {
        return getName();
    }
    String returnValue = ""; 
    String originatingTableName = getOriginatingTableName();
    String originatingAttributeName = getOriginatingAttributeName();
    if (getRelation() != null)
    {
      String roleName = getRelation().getName();
      if (!(originatingTableName.equals(""))) {
        returnValue = originatingTableName + "." + originatingAttributeName + "," + roleName;
      }
      else
        returnValue = originatingAttributeName + "," + roleName;
    }
    else
    {
      if (!(originatingTableName.equals(""))) {
        returnValue = originatingTableName + "." + originatingAttributeName;
      }
      else {
        returnValue = super.getName();
      }
    }
    return returnValue;
  }

  public String getDataTypeParameter(String parameter)
  {
    // The parameter is read from a non-circular delegate, so size, precision and scale for an FK
    // attribute follow the referenced attribute.
    if ((getDelegate() != null) && (!hasCircularRef()))
      return getDelegate().getDataTypeParameter(parameter);
    return super.getDataTypeParameter(parameter);
  }

  public Connection getConnection()
  {
    return this.connection;
  }

  public void setConnectionIfNull(Connection connection)
  {
    // Only the first connection is kept; setConnection below overwrites it without this guard.
    if (this.connection == null) {
      this.connection = connection;
    }
  }

  public Relation getRelation()
  {
    if (hasRelation()) {
      return this.connection.getRelation();
    }
    return null;
  }

  public boolean getNullsAllowed()
  {
    // For FK attributes the value is derived and never stored: false when the attribute is part of
    // the PK or is invalid, otherwise the connection's optionality. setNullsAllowed ignores FK
    // attributes for the same reason.
    if (!isFKAttribute()) {
      return super.getNullsAllowed();
    }
    return !isPKElement() && isValid() && getConnection().isOptional();
  }

  public boolean hasRelation()
  {
    return getConnection() != null;
  }

  public boolean isValid()
  {
    return (hasDelegate()) && (hasRelation());
  }

  private int getPositionInPKOfDelegate() {
    // The delegate must be set; there is no null check here or in getPositionInRelation.
    return getDelegate().getPositionInPK();
  }

  public int getPositionInRelation() {
    return getPositionInPKOfDelegate();
  }

  public void setNullsAllowed(boolean nullsAllowed)
  {
    if (!isFKAttribute())
      super.setNullsAllowed(nullsAllowed);
  }

  public void setDefaultName()
  {
    // Builds "Container.Attr" from the delegate. Any text up to the first dot in the delegate's
    // name is dropped when the dot is not at index 0, so a delegate named "E2.C" gives just "C"
    // after the entity name. A number is then added until no element of the connection's entity
    // has that name: "E2.C", then "E2.C1", then "E2.C2". The result goes through setName, so
    // dependents are renamed too.
    if (isValid()) {
      StringBuffer buf = new StringBuffer();
      buf.append(getDelegate().getContainerWithKeyObject().getName());
      buf.append('.');
      String attrName = getDelegate().getName();
      if (attrName.indexOf('.') > 0) {
        attrName = attrName.substring(attrName.indexOf('.') + 1);
      }
      buf.append(attrName);
      int baseLength = buf.length();
      int i = 0;
      while (this.connection.getEntity().getElementByName(buf.toString()) != null) {
        i++;
        // replace the previous numeric suffix instead of accumulating digits
        buf.setLength(baseLength);
        buf.append(i);
      }
      setName(buf.toString());
    }
  }

  public void setConnection(Connection conn) {
    this.connection = conn;
  }

  public short getUse()
  {
    // The use value chooses the branches in copy and getLogicalRepresentationName, and it comes
    // from a non-circular delegate.
    if (getDelegate() != null && !hasCircularRef())
      return getDelegate().getUse();
    
    return super.getUse();
  }

 public void setObjectID(String id){
   super.setObjectID(id);
   getObjectID();
}

  public void setComment(String comment) {
	 // While the flag is on and a delegate is set, writes are ignored. The getters also demand a
	 // non-circular chain, so in a loop they return a value that the setters cannot change.
	 if (!ApplicationView.PROPAGATE_FKATTRIBUTE_DESCRIPTION || getDelegate() == null) {
	      super.setComment(comment);
	 }
  }
  
  public void setNotes(String notes){
	    if (!ApplicationView.PROPAGATE_FKATTRIBUTE_DESCRIPTION || getDelegate() == null) {
		      super.setNotes(notes);
		}
	}

  public String getComment() {
	  if (ApplicationView.PROPAGATE_FKATTRIBUTE_DESCRIPTION
	      && getDelegate() != null && !hasCircularRef()) {
	    return getDelegate().getComment();
	  }
	  return super.getComment();
  }

  @Override
  public String getNotes() {
	  if (ApplicationView.PROPAGATE_FKATTRIBUTE_DESCRIPTION
	      && getDelegate() != null && !hasCircularRef()) {
	    return getDelegate().getNotes();
	  }
	  return super.getNotes();
  }
  
  public void setCommentInRDBMS(String comment) {
	  // A null value or the text "null" in any case is ignored, and the previous value is kept.
	  if (comment != null && !"null".equalsIgnoreCase(comment)) {
		  if (!ApplicationView.PROPAGATE_FKATTRIBUTE_DESCRIPTION || getDelegate() == null) {
		      super.setCommentInRDBMS(comment);
		  }
	  } 
  }
  
  public String getCommentInRDBMS() {
	String retval;
    if (ApplicationView.PROPAGATE_FKATTRIBUTE_DESCRIPTION
        && getDelegate() != null && !hasCircularRef()) {
      retval = getDelegate().getCommentInRDBMS();
    }
    else {
    	retval = super.getCommentInRDBMS();
	}
	// Never returns null; a missing comment becomes "".
	return  retval == null ? "" : retval;
  }
  
  public String getCommentInRDBMStoStore() {
	  // Null when the comment is taken from the delegate
	  String ret = null;
	  // These to-store methods return null exactly when the matching getter would read from the
	  // delegate. Otherwise they return the attribute's own value, which may be null and is not
	  // turned into "".
	  if (ApplicationView.PROPAGATE_FKATTRIBUTE_DESCRIPTION
	        && getDelegate() != null && !hasCircularRef()) {
	      ret = null;
	  } else {
		  ret = super.getCommentInRDBMS();
	  }
	  return ret;
  }
  
  public String getCommentToStore() {
	  // Null when the comment is taken from the delegate
	  String ret = null;
      if (ApplicationView.PROPAGATE_FKATTRIBUTE_DESCRIPTION
        && getDelegate() != null && !hasCircularRef()) {
      ret = null;
      } else {
          ret = super.getComment();
      }
      return ret;
  }
  
  public String getNotesToStore() {
	  // Null when the notes are taken from the delegate
	  String ret = null;
	  if (ApplicationView.PROPAGATE_FKATTRIBUTE_DESCRIPTION
	        && getDelegate() != null && !hasCircularRef()) {
	      ret = null;
	  } else {
		  ret = super.getNotes();
	  }
	  return ret;
  }
  
}
