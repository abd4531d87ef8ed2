package valdator.roiwebui.list.actionforms;

/** Session form of the version object list. */
public class VersionObjectListActionForm extends BaseListActionForm
{
}
