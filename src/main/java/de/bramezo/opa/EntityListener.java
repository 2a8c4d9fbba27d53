package de.bramezo.opa;

/**
 * Implement this interface to listen on entity events.
 * @see EntityEvent
 *
 */
public interface EntityListener
{
  /**
   * The callbacks come in before and after pairs for insert, update and rebuild.
   */
  void beforeInsert(EntityEvent event);
  void afterInsert(EntityEvent event);
  void beforeUpdate(EntityEvent event);
  void afterUpdate(EntityEvent event);
  void beforeRebuild(EntityEvent event);
  void afterRebuild(EntityEvent event);
}
