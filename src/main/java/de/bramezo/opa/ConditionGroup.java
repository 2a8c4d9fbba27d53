package de.bramezo.opa;

import java.util.ArrayList;
import java.util.List;

/**
 * A grouping class for {link {@linkplain Condition}s. Conditions joined by AND or "OR".<br>
 * 
 *
 */
public class ConditionGroup
{
  /**
   * How simple conditions are joint. By an "AND" or a "OR"
   */
  public enum Operator
  {
    /**
     * toString returns the name, so the operators render as AND and OR.
     */
    AND, OR;
    
    @Override
    public String toString()
    {
      return name();
    }
  }

  private List<Condition> conditions = new ArrayList<Condition>();
  private List<ConditionGroup> groups = new ArrayList<ConditionGroup>();
  private Operator operator;

  /**
   * Create a new group condition, wich soll be joined with the given operator.
   * @param op the operator joining the conditions. AND or OR.
   */
  public ConditionGroup(Operator op)
  {
    operator = op;
  }

  /**
   * Create a new group condition, wich soll be joined with the "AND" operator.
   */
  public ConditionGroup()
  {
    // The default join operator is AND.
    this(Operator.AND);
  }

  public Operator getOperator()
  {
    return operator;
  }
  
  public List<Condition> getConditions()
  {
    // This is the live list, so changes through it alter the group.
    return conditions;
  }

  public void addCondition(Condition con)
  {
    conditions.add(con);
  }

  public List<ConditionGroup> getConditionGroups()
  {
    return groups;
  }
  
  public void addGroup(ConditionGroup cgroup)
  {
    groups.add(cgroup);
  }
}
