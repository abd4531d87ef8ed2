package valdator.roiwebui.list.actionforms;

/** Session form of the event assistance list. */
public class EventAssistanceListActionForm extends BaseListActionForm
{
}
